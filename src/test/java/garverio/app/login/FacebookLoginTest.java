/*
 * Tests LoginActivity's Facebook path without showing any Facebook screen. deliverFacebookLogin
 * builds the SDK's own result object by reflection and passes it to onActivityResult. The activity
 * then exchanges the token with the backend and either stores the returned login and finishes with
 * RESULT_OK, or starts RegistrationActivity for an unknown token. The registration test then
 * builds that activity from the captured intent and checks the prefilled form.
 */
package garverio.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import garverio.app.AppTestSupport;
import garverio.app.R;

public class FacebookLoginTest extends AppTestSupport {

    /**
     * Hands the activity a Facebook login result as com.facebook.FacebookActivity returns it: the
     * LoginFragment's LoginClient.Result under "com.facebook.LoginFragment:Result", delivered with
     * the callback manager's login request code. LoginManager.onActivityResult reads the original
     * LoginClient.Request from that Result, so no other pending state is needed. Request and
     * Result have only package-private constructors/factories, hence the reflection. The token is
     * already expired so that the SDK does not fetch the Facebook profile over the network.
     */
    private static void deliverFacebookLogin(LoginActivity activity, String token) throws Exception {
        // The same permission set goes into the request and the token, so the granted permissions
        // match the requested ones.
        Set<String> permissions = new HashSet<>(Arrays.asList("public_profile", "email"));
        // If the SDK's constructor has a different parameter list, getDeclaredConstructor throws
        // NoSuchMethodException and the test errors before any login runs.
        Constructor<?> request = Class.forName("com.facebook.login.LoginClient$Request").getDeclaredConstructor(
                LoginBehavior.class, Set.class, DefaultAudience.class, String.class, String.class, String.class);
        request.setAccessible(true);
        Object req = request.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, permissions, DefaultAudience.FRIENDS,
                "rerequest", FacebookSdk.getApplicationId(), "auth-id");
        // The token has user id "4711", no declined permissions and the WEB_VIEW source. Its
        // expiry lies one minute in the past and its last refresh is now.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "4711", permissions, null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() - 60000), new Date(), null);
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod(
                "createTokenResult", req.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        // invoke returns Object, so the cast selects the Parcelable overload of putExtra.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (android.os.Parcelable) createTokenResult.invoke(null, req, accessToken));
        // Calling onActivityResult directly with the callback manager's login request code routes
        // the data to the registered Facebook callback.
        activity.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, data);
    }

    @Test
    public void knownTokenLogsIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        deliverFacebookLogin(activity, "fb-token-martin");
        // The token exchange is asynchronous, so the checks run only once the activity has
        // finished.
        waitUntil(activity::isFinishing);
        SharedPreferences settings = activity.getSharedPreferences("stnews_settings", 0);
        // The backend's answer for this token fills all three preference keys that the email login
        // also writes.
        assertEquals("tok-martin-2c9d", settings.getString("user_token_", null));
        assertEquals("martin.huber@example.org", settings.getString("user_email", null));
        assertEquals("talwind", settings.getString("user_nickname", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void unknownTokenOpensPrefilledRegistration() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        deliverFacebookLogin(activity, "fb-token-neu");
        // A one-element array lets the lambda record the intent it polled for, since a lambda can
        // assign only into effectively final holders.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(RegistrationActivity.class.getName(), started[0].getComponent().getClassName());
        // The Facebook token is passed on as the "facebookToken" extra.
        assertEquals("fb-token-neu", started[0].getStringExtra("facebookToken"));

        // RegistrationActivity built from that intent fills its fields from what the backend
        // returns for the token, and hides the password fields and their title.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, started[0]).setup().get();
        assertEquals("Julia", registration.firstName.getText().toString());
        assertEquals("Pichler", registration.lastName.getText().toString());
        assertEquals("Bruneck", registration.address.getText().toString());
        assertEquals("julia.pichler@example.org", registration.email.getText().toString());
        assertEquals(View.GONE, registration.password.getVisibility());
        assertEquals(View.GONE, registration.passwordRepeat.getVisibility());
        assertEquals(View.GONE, registration.findViewById(R.id.passwordTitle).getVisibility());
        // LoginActivity stays open while registration is pending.
        assertTrue(!activity.isFinishing());
    }
}
