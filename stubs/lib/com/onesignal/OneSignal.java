/*
 * Stand-in for the OneSignal push SDK 2.x client: no push service runs here. It keeps the opened
 * handler, the subscription flag and the tags it is given, and answers idsAvailable with a user id
 * made for this process and no registration id.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /**
         * The flag is ignored in this stub. The SDK uses it to decide whether to ask for location
         * permission at start.
         */
        public Builder setAutoPromptLocation(boolean enable) {
            return this;
        }

        public void init() {
            notificationOpenedHandler = openedHandler;
        }
    }

    private static final String userId = UUID.randomUUID().toString();
    private static NotificationOpenedHandler notificationOpenedHandler;
    private static boolean subscription = true;
    private static final JSONObject tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * This stub and the two after it have empty bodies. The SDK applies these display settings to
     * the notifications it shows.
     */
    public static void enableInAppAlertNotification(boolean enable) {
    }

    public static void enableSound(boolean enable) {
    }

    public static void enableVibrate(boolean enable) {
    }

    public static void setSubscription(boolean enable) {
        subscription = enable;
    }

    public static void sendTag(String key, String value) {
        try {
            tags.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                tags.put(key, keyValues.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, null);
    }

    public static NotificationOpenedHandler getNotificationOpenedHandler() {
        return notificationOpenedHandler;
    }

    public static boolean getSubscription() {
        return subscription;
    }

    public static JSONObject getTags() {
        return tags;
    }
}
