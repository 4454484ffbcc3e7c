/*
 * Stand-in for the Appirater rating prompt for Android: counts launches in the "appirater" prefs
 * and, after enough launches, asks once (only from an Activity) whether to rate the app in the
 * store. The optional listener is told which button was pressed.
 */
package com.sbstrm.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {

    /**
     * This stub uses a fixed launch count and never checks the time since first launch. The
     * library reads its prompt thresholds from app resources.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 10;

    public static void appLaunched(Context context, final DialogInterface.OnClickListener listener) {
        final SharedPreferences prefs = context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }
        int launchCount = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launchCount).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT || !(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setTitle("App bewerten")
                .setMessage("Gefällt dir die App? Dann nimm dir bitte einen Moment Zeit, sie zu bewerten. Danke!")
                .setPositiveButton("Bewerten", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dont_show_again", true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        if (listener != null) listener.onClick(dialog, which);
                    }
                })
                .setNeutralButton("Später", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("launch_count", 0).commit();
                        if (listener != null) listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton("Nein, danke", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dont_show_again", true).commit();
                        if (listener != null) listener.onClick(dialog, which);
                    }
                })
                .show();
    }
}
