/*
 * Launches the app the way a home-screen launcher would, under Robolectric, and prints the visible
 * text of its first screen to standard output. start asks the package manager for the launch
 * intent and loads the named activity class. It runs that class through Robolectric's create,
 * start and resume cycle, then passes the window's decor view to print, which walks the view tree
 * depth-first.
 */
package com.pelrario.timebombprank;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host (run by name: mvn -q test -Dtest=AppStart): opens the manifest's
 * launcher activity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If the manifest has no launcher activity, launch is null and this line fails with a
        // NullPointerException. If the named class is not an Activity, asSubclass throws
        // ClassCastException.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also skips every child of a hidden or gone group, so only text that is
        // actually on screen gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text prints on its own line, such as "[Button] Play", in the order the
        // tree is walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
