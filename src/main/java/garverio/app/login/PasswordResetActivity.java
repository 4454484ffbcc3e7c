/*
 * Requests a password-reset email for an address the user types. The toolbar reset action checks
 * the address, sets isLoading, turns on the title-bar spinner and posts the address to
 * auth/pwreset. The response handler then shows either the server's error or a confirmation dialog
 * whose OK button closes the screen. onCreate sets up the spinner feature, analytics and layout,
 * and prefills the field with the saved login email.
 */
package garverio.app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import garverio.app.R;
import garverio.app.redesign.activities.BasicAppCompatActivity;
import garverio.app.utils.GoogleAnalyticsManager;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

public class PasswordResetActivity extends BasicAppCompatActivity {

	EditText email = null;
	/**
	 * Set true when a reset request starts and cleared in each response branch; while true, the
	 * reset action does nothing.
	 */
	Boolean isLoading = false;

    Toolbar toolbar;

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void setAppBar() {
        super.setAppBar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Depends on initViews having already set toolbar.
        getSupportActionBar().setTitle("Password vergessen");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pwresetmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
    }

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_reset) {
            hideKeyBoard();
			if (!isLoading) {
				String err = "";
				// An empty address and one rejected by Tools.isEmailValid give the same "- Email"
				// line.
				if (email.getText().toString().equals("")
						|| !Tools.isEmailValid(email.getText().toString())) {
					err += "- Email\n";
				}
				if (!err.equals("")) {
					new AlertDialog.Builder(this)
							.setTitle("Fehler: Eingaben prüfen").setMessage(err)
							.setCancelable(false)
							.setPositiveButton("OK", null).create().show();
				} else {

					isLoading = true;

					final AsyncHttpClient asyncHTTP = new AsyncHttpClient();
					RequestParams params = new RequestParams();

					// Only visible because onCreate requested FEATURE_INDETERMINATE_PROGRESS.
					setProgressBarIndeterminateVisibility(true);

					params.put("app", "android");
					params.put("email", email.getText().toString());

					asyncHTTP.post(Tools.getSSLApiUrl()
							+ "wp-json/app/v1/auth/pwreset", params,
							new AsyncHttpResponseHandler() {

								// Also reached from the catch in onSuccess. It only clears the
								// loading state and the spinner and shows a connection toast.
								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									isLoading = false;
									Toast
											.makeText(
													getApplicationContext(),
													"Fehler! Prüfe deine Internetverbindung!",
													Toast.LENGTH_SHORT).show();
									setProgressBarIndeterminateVisibility(false);

								}

								@Override
								public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
									String res = new String(responseBody);
									try {
										Log.v("stnews",
												"received response from comment send: "
														+ res);
										// json handling
										JSONObject json = new JSONObject(res);
										// An error response shows the server's text, and only
										// emailWrong clears the field.
										if (json.has("error")) {
											Log.v("stnews",
													"JSONObject contains an error");
											Toast.makeText(getApplicationContext(),
													json.getString("error"),
													Toast.LENGTH_LONG).show();
											isLoading = false;
											setProgressBarIndeterminateVisibility(false);
					
											if (json.has("emailWrong")) {
												email.setText("");
											}

										} else {
											// Any JSON without an error key counts as success,
											// even {}. The default title and message are replaced
											// by messageTitle and message when present.
											isLoading = false;
											setProgressBarIndeterminateVisibility(false);

											String title = "Vielen Dank!";
											String message = "Wir haben dir eine E-Mail gesendet.";

											if (json.has("message")) {
												message = json
														.getString("message");
											}
											if (json.has("messageTitle")) {
												title = json
														.getString("messageTitle");
											}

											new AlertDialog.Builder(
													PasswordResetActivity.this)
													.setTitle(title)
													.setMessage(message)
													.setCancelable(false)
													.setPositiveButton(
															"OK",
															new DialogInterface.OnClickListener() {

																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	// The screen closes only when the user presses OK,
																	// since setCancelable(false) stops other ways of
																	// dismissing the dialog.
																	finish();

																}
															}).create().show();

										}

									} catch (Exception e) {
										e.printStackTrace();
										// A body that is not valid JSON ends here and shows the
										// same connection error as a network failure.
										this.onFailure(0, null, null,
												null);
									}
								}

							});

				}
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	protected void onResume() {

		// WebView.resumeTimers resumes the timers of every WebView in the process; a throwaway
		// instance is created only for that call and then destroyed.
		WebView webView = new WebView(this);
		webView.resumeTimers();
		webView.destroy();
		super.onResume();
	}

	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

		return super.onCreateView(parent, name, context, attrs);

	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, which Android enforces by throwing.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		setProgressBarIndeterminateVisibility(false);

		GoogleAnalyticsManager.getInstance().trackView("/Login/PasswordReset");

		setContentView(R.layout.pwreset);

		email = (EditText) findViewById(R.id.email);
        email.setBackgroundResource(R.color.white);
		// Prefills the field with the saved login email when one exists.
		if (Tools.getLoginEmail(this) != null)
			email.setText(Tools.getLoginEmail(this));

	}

}
