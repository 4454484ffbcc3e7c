/*
 * Runs once at process start to set up crash reporting, analytics, the shared image loader, the ad
 * id, the Facebook SDK and OneSignal push. Push behaviour comes from the stnews_settings
 * preferences. pushAlerts sets the subscription, and commentAlerts is sent as a tag together with
 * the username. When OneSignal reports its ids, the callback writes them back to the same
 * preferences under token and onesignal_id.
 */
package garverio.app.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

import garverio.app.push.OnesignalNotificationHandler;

public class GarverioApplication extends Application {

    public static Boolean enableAds = true;

	@Override
	public void onCreate() {
		super.onCreate();

        Fabric.with(this, new Crashlytics());

        // GoogleAnalyticsManager.getInstance() returns null until this runs, so this call must
        // come before any use of it.
        GoogleAnalyticsManager.initialize(this);
		// Uses the default configuration, and the ImageLoader singleton must be initialized before
		// displayImage is called.
		initImageLoader(getApplicationContext());
        Tools.fetchAdId(getApplicationContext());

        FacebookSdk.sdkInitialize(getApplicationContext());

        OneSignal.startInit(this).setNotificationOpenedHandler(new OnesignalNotificationHandler(this)).setAutoPromptLocation(false).init();
        OneSignal.enableInAppAlertNotification(false);
        // Both alert preferences default to true when they were never saved, so a fresh install is
        // subscribed and gets comment alerts.
        SharedPreferences settings = getSharedPreferences("stnews_settings", MODE_PRIVATE);
        Boolean pushAlerts = settings.getBoolean("pushAlerts", true);
        OneSignal.setSubscription(pushAlerts);

        OneSignal.enableSound(true);
        OneSignal.enableVibrate(true);

        JSONObject tags = new JSONObject();

        // JSONObject.put can throw, and any exception here is only printed, so startup goes on.
        try{
            if(Tools.isLoggedIn(getApplicationContext())){
                tags.put("username", Tools.getLoginNickname(getApplicationContext()));
            } else {
                tags.put("username", Tools.getLoginNickname(getApplicationContext()));
            }
            Boolean commentAlerts = settings.getBoolean("commentAlerts", true);
            if(commentAlerts){
                tags.put("commentAlerts", "enable");
            } else {
                tags.put("commentAlerts", "disable");
            }

            if(tags != null && tags.length() > 0){
                OneSignal.sendTags(tags);
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);
                SharedPreferences settings = getSharedPreferences("stnews_settings", MODE_PRIVATE);
                // registrationId may be null and is stored as is. commit writes synchronously on
                // the callback's thread.
                settings.edit().putString("token", registrationId).putString("onesignal_id", userId).commit();

            }
        });

	}


	/**
	 * ImageLoader Configuration
	 */
	private void initImageLoader(Context context) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();

		ImageLoader.getInstance().init(config);
	}

}
