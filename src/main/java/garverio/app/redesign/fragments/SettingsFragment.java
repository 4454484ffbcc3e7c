/*
 * Settings screen built from the preferences XML, covering push and comment alerts, a feedback
 * mail and the login area. Alert changes go to OneSignal at once for push; when the screen pauses,
 * updatePreferences copies both switches into the "stnews_settings" file and sends them to
 * OneSignal again. The login, logout and profile entries are added to and removed from one
 * category as the login state changes: at creation, on logout, and when LoginActivity returns with
 * request code 1.
 */
package garverio.app.redesign.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.onesignal.OneSignal;

import garverio.app.R;
import garverio.app.login.LoginActivity;
import garverio.app.utils.GoogleAnalyticsManager;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Kept as fields because removing a preference from its category would otherwise lose the
     * reference needed to add it back.
     */
    Preference login, logout, profile;
    PreferenceCategory registrationCategory;

    @Override
    public void onPause() {
        super.onPause();
        updatePreferences();
    }

    public void updatePreferences() {
        SharedPreferences contextSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default preference file holds the switch values; they are copied into the
        // "stnews_settings" file, with true when a switch was never stored.
        SharedPreferences settings = getActivity().getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Boolean pushAlerts = contextSettings.getBoolean("pushAlerts", true);
        Boolean commentAlerts = contextSettings.getBoolean("commentAlerts", true);
        editor.putBoolean("pushAlerts" , pushAlerts);
        editor.putBoolean("commentAlerts" , commentAlerts);
        // commit writes synchronously, so the copy is on disk before the screen pauses.
        editor.commit();
        OneSignal.setSubscription(pushAlerts);
        // The comment-alert setting is sent as the tag value "enable" or "disable", as at app start.
        OneSignal.sendTag("commentAlerts", commentAlerts ? "enable" : "disable");
    }

    @Override
    public void onResume() {
        GoogleAnalyticsManager.getInstance().trackView("/Einstellungen");
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        Preference pushAlerts = findPreference("pushAlerts");
        pushAlerts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue arrives as a Boolean; the string "true" gives true and any other text
                // gives false. Returning true lets the preference store the new value.
                OneSignal.setSubscription(Boolean.valueOf(newValue.toString()));
                return true;
            }
        });

        Preference mail = findPreference("mail");
        mail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences preferences = SettingsFragment.this.getActivity().getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);

                // The mailto URI is percent-encoded by hand: %20 is a space, %3A a colon and %0A a
                // line break, so the body reads "Android-Build: 28" followed by further lines.
                String mail  = "mailto:editor@newsportal.example?subject=Android%20App%3A%20Newsportal&body=Android-Build%3A%20";
                mail += Build.VERSION.SDK_INT;
                mail += "%0AApp-Version%3A%20";
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    mail += pInfo.versionName;
                } catch (Exception e) {
                    // A failed package lookup still yields a complete mail, with "unbekannt" in
                    // place of the version.
                    mail += "unbekannt";
                }
                mail += "%0AUser%20ID%3A%20";
                // The ID and token are read from "stnews_settings"; an absent value shows as
                // "nicht gesetzt".
                String onesignal_id = preferences.getString("onesignal_id", "nicht gesetzt");
                mail += onesignal_id;
                mail += "%0APush%20Token%3A%20";
                String token = preferences.getString("token", "nicht gesetzt");
                mail += token;
                mail += "%0A%0A";

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mail));
                startActivity(browserIntent);

                // The hosting activity is closed right after the mail app is launched.
                getActivity().finish();
                return true;
            }
        });

        registrationCategory = (PreferenceCategory)findPreference("reg_cat");
        login = findPreference("login");
        logout = findPreference("logout");
        profile = findPreference("profile");
        // Exactly one set is left visible: logged in shows profile and logout, logged out shows
        // only login.
        if(Tools.isLoggedIn(getActivity())) {
            registrationCategory.removePreference(login);
            // The profile entry's title shows the stored nickname.
            profile.setTitle("Angemeldet als: "+Tools.getLoginNickname(getActivity()));
        } else {
            registrationCategory.removePreference(profile);
            registrationCategory.removePreference(logout);
        }

        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Tools.userLogout(getActivity());
                // Returns the category to the logged-out layout without recreating the screen.
                registrationCategory.addPreference(login);
                registrationCategory.removePreference(logout);
                registrationCategory.removePreference(profile);
                return true;
            }
        });

        login.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent login = new Intent(getActivity(), LoginActivity.class);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(login, 1);
                return true;
            }
        });

        profile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if(Tools.isLoggedIn(getActivity())) {
                    Tools.showProfile(getActivity());
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("stnews", "activityResult=" +requestCode + ";" + resultCode);
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                // All three entries are removed before any is added back, so the category never
                // holds duplicates, whatever its state was.
                registrationCategory.removePreference(logout);
                registrationCategory.removePreference(login);
                registrationCategory.removePreference(profile);

                // The login result code alone is not trusted; the stored login state decides which
                // entries return. A result other than RESULT_OK leaves the category unchanged.
                if(Tools.isLoggedIn(getActivity())) {
                    registrationCategory.addPreference(profile);
                    registrationCategory.addPreference(logout);
                    profile.setTitle("Angemeldet als: "+Tools.getLoginNickname(getActivity()));
                } else {
                    registrationCategory.addPreference(login);
                }
            }
        }
    }
}
