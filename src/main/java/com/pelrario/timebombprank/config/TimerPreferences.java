/*
 * Reads and writes the countdown seconds and bomb style in a private preferences file named after
 * the app_name string, so writers and readers share it only while that string stays the same.
 */
package com.pelrario.timebombprank.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrario.timebombprank.R;

public class TimerPreferences {
    public static int getCountdownSeconds(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

        // Returns 0 when no countdown has been stored yet.
        return sharedPrefs.getInt("SERVICE_COUNTDOWN_TIMER", 0);
    }

    public static void setCountdownSeconds(Context context, int seconds) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the caller goes on to start
        // the service.
        sharedPrefs.edit().putInt("SERVICE_COUNTDOWN_TIMER", seconds).commit();
    }

    public static void setDigitalBombSelected(Context context, boolean isDigitalSelected) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("isDigitalBombSelected", isDigitalSelected);
        editor.commit();
    }


    public static boolean isDigitalBombSelected(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Defaults to true, digital, when nothing has been stored.
        return sharedPrefs.getBoolean("isDigitalBombSelected", true);
    }
}
