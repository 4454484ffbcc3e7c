/*
 * Reacts to a OneSignal push notification being opened by turning its additional data into an
 * ArticleItem with title, subtitle, link type, id and comment scroll. When the app is active, it
 * shows a dialog on the static currentActivity, plays a sound, vibrates, and offers to open the
 * item only for links of type "article". When the app is not active, it opens such an article
 * straight away. Both paths log a "push" analytics event, labeled "comment" when commentScroll is
 * above zero and "article" otherwise, then hand the item to Tools.clickOnItem with the context
 * given at construction.
 */
package garverio.app.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.onesignal.OneSignal;

import org.json.JSONObject;

import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.utils.GoogleAnalyticsManager;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

public class OnesignalNotificationHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Activity that hosts the in-app dialog, sound and vibration; while it is null, notifications
     * opened with the app active are dropped without any feedback.
     */
    public static Activity currentActivity = null;

    /**
     * Context passed to Tools.clickOnItem to open the article, kept for the handler's lifetime.
     */
    private Context c;

    public OnesignalNotificationHandler(Context c) {
        this.c = c;
    }

    @Override
    public void notificationOpened(String message, JSONObject additionalData, final boolean isActive) {
        // get message data:
        try {
            // articleType starts null so that a payload without a typed link never matches
            // "article" and never opens anything.
            final ArticleItem articleItem = new ArticleItem();
            articleItem.articleType = null;

            if (additionalData.has("title")) {
                articleItem.articleTitle = additionalData.getString("title");
            }
            if (additionalData.has("subtitle")) {
                articleItem.articleSubtitle = additionalData.getString("subtitle");
            }
            if (additionalData.has("link")) {
                JSONObject link = additionalData.getJSONObject("link");
                // A link with a type must also carry an integer id; without one, getInt throws and
                // the outer catch abandons the whole notification.
                if (link.has("type")) {
                    String type = link.getString("type");
                    articleItem.articleType = type;
                    articleItem.articleID = link.getInt("id");
                }
                // showComment is parsed in its own try, so a missing or non-integer value leaves
                // commentScroll unchanged and the article still opens.
                try {
                    if (link.has("showComment")) {
                        articleItem.commentScroll = link.getInt("showComment");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.v("stnews", "notificationOpened: " + additionalData.toString() + "; isActive=" + isActive);
            if (isActive) {
                if (currentActivity != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(currentActivity)
                            .setTitle(articleItem.articleTitle)
                            .setMessage(message);
                    // Only "article" links get the Ansehen button; other types show just the
                    // message with an OK button that only closes the dialog.
                    if (articleItem.articleType != null && articleItem.articleType.equals("article")) {
                        final ArticleItem x = articleItem;
                        alert.setPositiveButton("Ansehen",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.v("stnews", "show the article");
                                        if(x.commentScroll > 0){
                                            GoogleAnalyticsManager.getInstance().trackEvent("push", "comment", message);
                                        } else {
                                            GoogleAnalyticsManager.getInstance().trackEvent("push", "article", message);
                                        }
                                        try {
                                            Tools.clickOnItem(x, c);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                    }
                    alert.setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();

                    OneSignal.enableVibrate(true);
                    // The player releases itself when playback completes, so no reference to it
                    // needs to be kept.
                    MediaPlayer mp = MediaPlayer.create(currentActivity, R.raw.stnews);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();

                    Vibrator v = (Vibrator) currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 500 milliseconds alongside the sound.
                    v.vibrate(500);
                }
            } else {
                // open the corresponding article
                if (articleItem.articleType != null && articleItem.articleType.equals("article")) {
                    // Opened from the notification tray: no dialog is shown, and the article opens
                    // directly with the same analytics split as the dialog button.
                    if(articleItem.commentScroll > 0){
                        GoogleAnalyticsManager.getInstance().trackEvent("push", "comment", message);
                    } else {
                        GoogleAnalyticsManager.getInstance().trackEvent("push", "article", message);
                    }
                    Tools.clickOnItem(articleItem, c);
                }
            }

        } catch (Exception e) {
            // Any parse or UI error, including a null additionalData, is only printed, so a
            // malformed push never crashes the app.
            e.printStackTrace();
        }
    }


}
