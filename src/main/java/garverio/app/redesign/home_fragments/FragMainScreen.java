/*
 * Home list screen that keeps one shared static instance. Each time it resumes, it reloads its
 * data and runs MainActivity's splash check once 30 or more minutes have passed since
 * reloadMillis.
 */
package garverio.app.redesign.home_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.fragments.FragmentListItems;
import garverio.app.utils.Log;

public class FragMainScreen extends FragmentListItems{

    private static FragMainScreen instance = null;

    public static FragMainScreen getInstance(){
        if (instance == null){
            instance = new FragMainScreen();
        }
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Boolean timeToReload = false;
        // The check is skipped while reloadMillis is 1 or less. Example: a value set 45 minutes
        // ago gives a gap of 2,700,000 ms, toMinutes returns 45 and the reload runs. A gap of 29
        // min 59 s truncates to 29, so nothing happens.
        if(reloadMillis > 1){
            long minsPassed = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - reloadMillis);
            Log.v("reloadBD", "onRESUME mins passed since last start:"+minsPassed);
            if (minsPassed >= 30){
                Log.v("reloadBD", "onRESUME we should reload it, passed 30mins");
                doReload = true;
                loadData();

                // instanceof is false for a null activity, so a detached fragment skips the cast
                // and the splash check.
                if (getActivity() instanceof MainActivity){
                    ((MainActivity)getActivity()).checkSplash();
                }
            }

        }
    }

    @Override
    public String getUrl() {
        return "/wp-json/app/v1/getHome";
    }



}
