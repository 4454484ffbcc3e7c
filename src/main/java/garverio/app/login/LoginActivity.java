/*
 * Signs a user in either with email and password or with a Facebook token, both posted to the same
 * auth/login endpoint. On success it stores the returned token, an email and the nickname in the
 * "stnews_settings" preferences and finishes with RESULT_OK. The toolbar login action checks the
 * fields and sends the form. The Facebook button's callback sends the access token instead, and
 * may open RegistrationActivity when the server reports that registration is needed. isLoading is
 * shared by both paths. onActivityResult handles registration results under request code 1 and
 * passes every other code to the Facebook CallbackManager.
 */
package garverio.app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONObject;

import garverio.app.R;
import garverio.app.redesign.activities.BasicAppCompatActivity;
import garverio.app.utils.GoogleAnalyticsManager;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

public class LoginActivity extends BasicAppCompatActivity {

	EditText email = null;
	EditText password = null;
	/**
	 * Set true when a login request starts and reset to false in each response branch; only the
	 * toolbar action checks it.
	 */
	Boolean isLoading = false;

	/**
	 * Created in onCreate; it only receives Facebook login results because onActivityResult
	 * forwards them to it.
	 */
	CallbackManager callbackManager;

    Toolbar toolbar;

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void setAppBar() {
        // Depends on initViews having already set toolbar.
        super.setAppBar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Login");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.loginmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Uses the window token of the content root to close the soft keyboard before a request
     * starts.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
    }

	public boolean onOptionsItemSelected(MenuItem item) {

		// Stays true for home and the login action; only other items defer to super.
		boolean result = true;
		
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (item.getItemId() == R.id.action_login) {

            hideKeyBoard();

			// Taps while a request is running are ignored, so the same credentials are not posted
			// twice.
			if (!isLoading) {
				// Gathers one line per empty field: if both are empty, the message is "- Email\n-
				// Password\n", shown in a single dialog.
				String err = "";
				if (email.getText().toString().equals("")) {
					err += "- Email\n";
				}
				if (password.getText().toString().equals("")) {
					err += "- Password\n";
				}
				if (!err.equals("")) {
					new AlertDialog.Builder(this)
							.setTitle("Fehler: Eingaben prüfen").setMessage(err)
							.setCancelable(false)
							.setPositiveButton("OK", null).create().show();
				} else {

					this.isLoading = true;

					final AsyncHttpClient asyncHTTP = new AsyncHttpClient();
					RequestParams params = new RequestParams();

					// Only shows a spinner because onCreate requested
					// FEATURE_INDETERMINATE_PROGRESS before setting the layout.
					this.setProgressBarIndeterminateVisibility(true);

					params.put("app", "android");
					params.put("email", email.getText().toString());
					params.put("password", password.getText().toString());

					asyncHTTP.post(Tools.getSSLApiUrl()
							+ "wp-json/app/v1/auth/login", params,
							new AsyncHttpResponseHandler() {

								// Also reached from onSuccess when the body cannot be handled. It
								// clears the loading state and the spinner, and logs out of
								// Facebook so the button returns to its logged-out state.
								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									isLoading = false;
									Toast
											.makeText(
													getApplicationContext(),
													"Fehler beim Login! Prüfe deine Internetverbindung!",
													Toast.LENGTH_SHORT).show();
									LoginManager.getInstance().logOut();
									setProgressBarIndeterminateVisibility(false);
								}

								@Override
								public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
									String res = new String(responseBody);
									try {
										Log.v("stnews",
												"received response from comment send");
										// json handling
										JSONObject json = new JSONObject(res);
										// An error response shows the server's message.
										// passwordWrong or emailWrong clears the password, and
										// emailWrong also clears the email, so
										// {"error":"x","emailWrong":1} empties both fields.
										if (json.has("error")) {
											Log.v("stnews",
													"JSONObject contains an error");
											Toast.makeText(getApplicationContext(),
													json.getString("error"),
													Toast.LENGTH_LONG).show();
											isLoading = false;
											setProgressBarIndeterminateVisibility(false);
											if (json.has("passwordWrong")
													|| json.has("emailWrong")) {
												password.setText("");
											}
											if (json.has("emailWrong")) {
												email.setText("");
											}

										} else if (json.has("token")) {
											// getString throws when nickname is absent; the catch
											// below then treats the response as a failure.
											String token = json.getString("token");
											String nickname = json
													.getString("nickname");

											isLoading = false;
											setProgressBarIndeterminateVisibility(false);

											SharedPreferences settings = getSharedPreferences(
													"stnews_settings",
													MODE_PRIVATE);
											SharedPreferences.Editor editor = settings
													.edit();
											// The stored email is the one the user typed. commit
											// writes synchronously, so the values are saved before
											// finish returns control to the caller.
											editor.putString("user_token_", token);
											editor.putString("user_email",email.getText().toString());
											editor.putString("user_nickname",nickname);
											editor.commit();

											Intent returnIntent = new Intent();
											setResult(RESULT_OK, returnIntent);
											finish();

										}else{
											// A body with neither error nor token ends in the
											// catch and is handled as a failure.
											throw new Exception("error");
										}

									} catch (Exception e) {
										e.printStackTrace();
										// Here this is the response handler, so its own onFailure
										// runs; that method does not read its null arguments.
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

		// WebView.resumeTimers resumes the JavaScript and layout timers of every WebView in the
		// process. A throwaway instance is created only to make that call and is then destroyed.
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

		// requestWindowFeature has to come before setContentView, which Android enforces by
		// throwing.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setProgressBarIndeterminateVisibility(Boolean.FALSE);
		this.setProgressBarIndeterminateVisibility(false);

		GoogleAnalyticsManager.getInstance().trackView("/Login");

		setContentView(R.layout.login);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);

        email.setBackgroundResource(R.color.white);
        password.setBackgroundResource(R.color.white);
		// Prefills the field with the saved login email when one exists.
		if (Tools.getLoginEmail(this) != null)
			email.setText(Tools.getLoginEmail(this));

		Button doRegister = (Button) findViewById(R.id.doRegister);
		doRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent login = new Intent(LoginActivity.this, RegistrationActivity.class);
				// Request code 1 marks a registration result for onActivityResult.
				startActivityForResult(login, 1);
			}
		});

		Button doReset = (Button) findViewById(R.id.doPwreset);
		doReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent login = new Intent(LoginActivity.this,
                        PasswordResetActivity.class);
				startActivity(login);
			}
		});

		// Clears any earlier Facebook session so the button starts logged out and a new token is
		// obtained.
		LoginManager.getInstance().logOut();

		LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
		
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

		callbackManager = CallbackManager.Factory.create();

		loginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {
						Log.v("stnews",
								"facebook login result received");
						
						
						// Marks a request as running, which blocks the form login until a response
						// arrives.
						isLoading = true;
						
						final AsyncHttpClient asyncHTTP = new AsyncHttpClient();
						RequestParams params = new RequestParams();

						LoginActivity.this.setProgressBarIndeterminateVisibility(true);

						params.put("app", "android");
						// Sends the Facebook access token in place of email and password.
						params.put("facebookToken", loginResult.getAccessToken()
										.getToken());

						asyncHTTP.post(Tools.getSSLApiUrl()
								+ "wp-json/app/v1/auth/login", params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {
										isLoading = false;
										Toast
												.makeText(
														getApplicationContext(),
														"Fehler beim Login! Prüfe deine Internetverbindung!",
														Toast.LENGTH_SHORT).show();
										setProgressBarIndeterminateVisibility(false);
										LoginManager.getInstance().logOut();

									}

									@Override
									public void onSuccess(int arg0,
											Header[] headers, byte[] responseBody) {
										String res = new String(responseBody);
										try {
											Log.v("stnews",
													"received response from comment send");
											// json handling
											JSONObject json = new JSONObject(res);
											if (json.has("error")) {
												Log.v("stnews",
														"JSONObject contains an error");
												Toast.makeText(getApplicationContext(),
														json.getString("error"),
														Toast.LENGTH_LONG).show();
												isLoading = false;
												LoginActivity.this.setProgressBarIndeterminateVisibility(false);
												if (json.has("passwordWrong")
														|| json.has("emailWrong")) {
													password.setText("");
												}
												if (json.has("emailWrong")) {
													email.setText("");
												}
												// On an error the Facebook session is also cleared
												// so the button can be used again.
												LoginManager.getInstance().logOut();

											}else if (json.has("token")){
												String token = json.getString("token");
												String nickname = json.getString("nickname");
												// In this path the stored email comes from the
												// server response, since the user typed none.
												String mail = json.getString("email");

												isLoading = false;
												LoginActivity.this.setProgressBarIndeterminateVisibility(false);

												SharedPreferences settings = getSharedPreferences(
														"stnews_settings",
														MODE_PRIVATE);
												SharedPreferences.Editor editor = settings
														.edit();
												editor.putString("user_token_", token);
												editor.putString("user_email",mail);
												editor.putString("user_nickname", nickname);
												editor.commit();


												Intent returnIntent = new Intent();
												setResult(RESULT_OK, returnIntent);
												finish();
										
										
											}else if (json.has("needsRegistration")){

												// The server asks for registration, so
												// RegistrationActivity is opened with request code 1
												// and prefilled from the fbme object when present.
												Intent login = new Intent(LoginActivity.this, RegistrationActivity.class);
												String firstName = null;
												String lastName = null;
												String address = null;
												// This local email shadows the EditText field within
												// this branch. All four values stay null without
												// fbme and are then passed as null extras.
												String email = null;
											

												if (json.has("fbme")) {
													firstName = json
															.getJSONObject("fbme")
															.getString("firstname");
													lastName = json
															.getJSONObject("fbme")
															.getString("lastname");
									
													address = json
															.getJSONObject("fbme")
															.getString("address");
									
													email = json
															.getJSONObject("fbme")
															.getString("email");
												}
				
												login.putExtra("firstName", firstName);
												login.putExtra("lastName", lastName);
												login.putExtra("address", address);
												login.putExtra("email", email);
												// The Facebook token is passed along with the
												// prefill values.
												login.putExtra("facebookToken", loginResult.getAccessToken().getToken());
												startActivityForResult(login, 1);
												// Loading ends here even though the flow continues
												// in RegistrationActivity; its result arrives in
												// onActivityResult.
												isLoading = false;
												LoginActivity.this.setProgressBarIndeterminateVisibility(false);
												
											}else{
												throw new Exception("error");
											}

										} catch (Exception e) {
											e.printStackTrace();
											this.onFailure(0, null, null,
													null);
										}
									}

								});
						
						
						
						
					}

					@Override
					public void onCancel() {
						Log.v("stnews", "facebook cancel");
					}

					@Override
					public void onError(FacebookException e) {
						Log.v("stnews",
								"facebook error: " + e.getLocalizedMessage());
					}
				});
	}

	/**
	 * With request code 1 and RESULT_OK, this screen also finishes with RESULT_OK, but only if
	 * Tools.isLoggedIn finds a stored login; any other registration result logs out of Facebook.
	 * Every other request code belongs to the Facebook SDK, and the button's callback only fires
	 * because of the forward to callbackManager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("stnews", "activityResult=" + requestCode + ";" + resultCode);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Log.v("stnews", "resultCode=" + resultCode);
				if (Tools.isLoggedIn(this)) {
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			} else {
				LoginManager.getInstance().logOut();
			}
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
