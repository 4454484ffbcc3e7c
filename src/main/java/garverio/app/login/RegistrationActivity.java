/*
 * Collects sign-up data from a form, checks it locally, and posts it as form parameters to the
 * app's register endpoint with an async HTTP client. The register menu action drives all of it.
 * Validation gathers every problem into one error dialog. Otherwise a request goes out, and its
 * callbacks clear the isLoading flag, store the returned token, email and nickname in the
 * "stnews_settings" preferences, and finish with RESULT_OK once the user confirms. A facebookToken
 * in the launch extras replaces password entry with that token, hides the password views and skips
 * the password checks; other extras prefill the form.
 */
package garverio.app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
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

public class RegistrationActivity extends BasicAppCompatActivity {

    /**
     * Form inputs, bound in onCreate; every validation and request step reads them, so the
     * register action must not run before onCreate has looked them up.
     */
    EditText email = null, nickname = null,
            password = null, passwordRepeat = null,
            firstName = null, lastName = null, address = null;

    CheckBox agb = null, newsletter = null;

    /**
     * True from the moment a request is posted until a callback ends it; while true, the register
     * action does nothing, so repeated taps cannot send duplicate registrations.
     */
    Boolean isLoading = false;
    /**
     * Non-null only when the launch extras carry one; it decides whether the typed password or
     * this token is validated and sent.
     */
    String facebookToken = null;

    Toolbar toolbar;

    @Override
    public void initViews() {
        super.initViews();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Relies on toolbar having been found by initViews before this runs; the up arrow enabled here
     * arrives as android.R.id.home in onOptionsItemSelected.
     */
    @Override
    public void setAppBar() {
        super.setAppBar();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Registrierung");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registermenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides the soft keyboard through the window token of the root content view, which works
     * whichever field currently has focus.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(),0);
    }

    /**
     * Up closes the screen, the register item validates and posts, and any other item goes to the
     * superclass; both handled branches report the item as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_register) {
            hideKeyBoard();

            // start register
            if(!isLoading) {
                String err = "";
                // Each check appends one "- field" line, so all problems show in a single dialog
                // rather than one at a time; an empty string afterwards means the form passed.
                if (email.getText().toString().equals("") || !Tools.isEmailValid(email.getText().toString())) {
                    err += "- Email\n";
                }
                // The limit is inclusive: a 20-character nickname passes, a 21-character one
                // fails.
                if (nickname.getText().toString().equals("") || nickname.getText().length() > 20) {
                    err += "- Nickname\n";
                }
                if (facebookToken == null) {
                    // The pattern allows only ASCII letters and digits and needs at least one of
                    // each: "abc123" passes, while "abcdef" and "abc12!" fail.
                    if (password.getText().toString().equals("") || !password.getText().toString().matches("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]+$")) {
                        err += "- Password\n";
                    } else {
                        // The repeat is compared only when the password itself is valid, so at
                        // most one line is reported per password problem.
                        if (!password.getText().toString().equals(passwordRepeat.getText().toString())) {
                            err += "- Password bestätigen\n";
                        }
                    }
                }
                if (firstName.getText().toString().equals("")) {
                    err += "- Vorname\n";
                }
                if (lastName.getText().toString().equals("")) {
                    err += "- Nachname\n";
                }
                if (address.getText().toString().equals("")) {
                    err += "- Wohnort\n";
                }
                if (!agb.isChecked()) {
                    err += "- Netiquette/Datenschutz/AGB\n";
                }

                // Any error stops here with a non-cancelable dialog; no request is sent and
                // isLoading stays false, so the user can correct the form and retry.
                if (!err.equals("")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Fehler: Eingaben prüfen")
                            .setMessage(err)
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .create().show();
                    return done;
                }

                // Set before posting so that further taps on the register item are ignored until a
                // callback resets it.
                isLoading = true;
                AsyncHttpClient asyncHTTP = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                setProgressBarIndeterminateVisibility(true);

                params.put("app", "android");
                params.put("email", email.getText().toString());
                params.put("nickname", nickname.getText().toString());
                // Exactly one credential is sent: the Facebook token when present, otherwise the
                // typed password.
                if (facebookToken != null) {
                    params.put("facebookToken", facebookToken);
                } else {
                    params.put("password", password.getText().toString());
                }
                params.put("firstname", firstName.getText().toString());
                params.put("lastname", lastName.getText().toString());
                params.put("address", address.getText().toString());
                // The newsletter checkbox never blocks validation; its state is sent either way.
                params.put("newsletter", Boolean.valueOf(newsletter.isChecked()));

                // The URL is the base from Tools.getSSLApiUrl() followed directly by this path, so
                // that base has to end with a slash.
                asyncHTTP.post(Tools.getSSLApiUrl() + "wp-json/app/v1/auth/register", params, new AsyncHttpResponseHandler() {
                    // Resets the loading flag and the progress indicator so the form can be
                    // submitted again. onSuccess also calls this with zeros and nulls for any
                    // response it cannot use; none of those arguments are read here.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        isLoading = false;
                        Toast.makeText(getApplicationContext(), "Fehler beim Registrieren! Prüfe deine Internetverbindung!", Toast.LENGTH_SHORT).show();
                        setProgressBarIndeterminateVisibility(false);
                    }

                    // Decodes the body with the platform default charset and expects a JSON
                    // object; a parse error, or an object with neither "error" nor "token", ends
                    // in onFailure.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String res = new String(responseBody);
                        try {
                            Log.v("stnews", "received response from comment send");
                            JSONObject jx = new JSONObject(res);
                            // A server-side rejection is shown as the server's own text, and the
                            // form stays open for another try.
                            if (jx.has("error")) {
                                Log.v("stnews", "JSONObject contains an error");
                                Toast.makeText(getApplicationContext(), jx.getString("error"), Toast.LENGTH_LONG).show();
                                isLoading = false;
                                setProgressBarIndeterminateVisibility(false);
                            } else if (jx.has("token")) {
                                String token = jx.getString("token");
                                // This local shadows the nickname EditText field, so the name that
                                // is stored and displayed is the one the server returns, while the
                                // stored email comes from the form field.
                                String nickname = jx.getString("nickname");
                                isLoading = false;
                                setProgressBarIndeterminateVisibility(false);
                                // Saves the session under the user_ keys in the private
                                // stnews_settings file.
                                SharedPreferences settings = getSharedPreferences("stnews_settings", MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("user_token_", token);
                                editor.putString("user_email", email.getText().toString());
                                editor.putString("user_nickname", nickname);
                                // commit writes synchronously, so the values are saved before the
                                // confirmation dialog appears.
                                editor.commit();

                                String title = "Vielen Dank!";
                                String message = "Du bist jetzt als " + nickname + " registriert!";
                                // Server-supplied "message" and "messageTitle" each override the
                                // local default independently, so either may be sent without the
                                // other.
                                if (jx.has("message")) {
                                    message = jx.getString("message");
                                }
                                if (jx.has("messageTitle")) {
                                    title = jx.getString("messageTitle");
                                }

                                // The dialog cannot be cancelled, so the activity finishes only
                                // through OK, which returns RESULT_OK with an empty intent to a
                                // caller that started it for a result.
                                new AlertDialog.Builder(RegistrationActivity.this)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent returnIntent = new Intent();
                                                setResult(RESULT_OK, returnIntent);
                                                finish();
                                            }
                                        })
                                        .create().show();
                            } else {
                                // Any other response shape is treated as a failure through the
                                // catch below.
                                throw new Exception("error");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(0, null, null, null);
                        }
                    }
                });

            }
            return done;
        } else {
            return super.onOptionsItemSelected(item);
        }
        return done;
    }

    @Override
    protected void onResume() {
        // WebView.resumeTimers acts on the timers of all WebViews in the process, so a temporary
        // instance is enough; it is destroyed at once because it is never shown.
        WebView myWebView = new WebView(this);
        myWebView.resumeTimers();
        myWebView.destroy();
        super.onResume();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The facebookToken extra is read before the views are set up because it decides below
        // whether the password fields are hidden.
        facebookToken = getIntent().getExtras() != null ? getIntent().getExtras().getString("facebookToken") : null;

        // requestWindowFeature has to come before setContentView or Android rejects it; the
        // progress spinner it enables starts hidden and is shown only while a request runs.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(Boolean.FALSE);
        setProgressBarIndeterminateVisibility(false);
        GoogleAnalyticsManager.getInstance().trackView("/Login/Registrieren");
        setContentView(R.layout.login_register);

        email = (EditText) findViewById(R.id.email);
        nickname = (EditText) findViewById(R.id.nickname);
        password = (EditText) findViewById(R.id.password);
        passwordRepeat = (EditText) findViewById(R.id.passwordRepeat);
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);
        address = (EditText) findViewById(R.id.address);
        agb = (CheckBox) findViewById(R.id.check_agb);
        newsletter = (CheckBox) findViewById(R.id.check_newsletter);

        // set white edittext color
        email.setBackgroundResource(R.color.white);
        nickname.setBackgroundResource(R.color.white);
        password.setBackgroundResource(R.color.white);
        passwordRepeat.setBackgroundResource(R.color.white);
        firstName.setBackgroundResource(R.color.white);
        lastName.setBackgroundResource(R.color.white);
        address.setBackgroundResource(R.color.white);

        // Only non-null extras overwrite the empty fields, so a caller can prefill any subset of
        // email, first name, last name and address.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("email") != null) {
                email.setText(getIntent().getExtras().getString("email"));
            }
            if (getIntent().getExtras().getString("firstName") != null) {
                firstName.setText(getIntent().getExtras().getString("firstName"));
            }
            if (getIntent().getExtras().getString("lastName") != null) {
                lastName.setText(getIntent().getExtras().getString("lastName"));
            }
            if (getIntent().getExtras().getString("address") != null) {
                address.setText(getIntent().getExtras().getString("address"));
            }
        }

        // With a Facebook token, the password inputs, their title and their hint are removed from
        // the layout, matching the skipped password checks in the register action.
        if (facebookToken != null) {
            password.setVisibility(View.GONE);
            passwordRepeat.setVisibility(View.GONE);
            findViewById(R.id.passwordTitle).setVisibility(View.GONE);
            findViewById(R.id.pwHint).setVisibility(View.GONE);
        }

        // Underlines the label's entire existing text and makes it open the terms and privacy page
        // in an external browser.
        TextView viewHere = (TextView) findViewById(R.id.viewhere);
        SpannableString content = new SpannableString(viewHere.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        viewHere.setText(content);
        viewHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/privacy-agb-netiquette"));
                startActivity(browserIntent);
            }
        });
    }
}
