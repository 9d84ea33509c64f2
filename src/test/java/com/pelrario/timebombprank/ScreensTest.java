/*
 * Exercises MainActivity and TimerScreen through their on-screen buttons. Each click finds a view
 * by its text, and started activities, results and service starts are read back from Robolectric
 * shadows. The overlay permission is faked through ShadowSettings. The checks cover the request
 * codes (1004 for the timer, 1234 for the overlay settings screen) and the "isDigtalBombSelected"
 * extra. They also cover the seconds range and that Play saves the settings, starts the service
 * and closes both screens.
 */
package com.pelrario.timebombprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrario.timebombprank.config.ServiceActions;
import com.pelrario.timebombprank.config.TimerPreferences;
import com.pelrario.timebombprank.service.BrokenScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the search string, ignoring case, and
        // found.get(0) takes the first match in tree order. If nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static MainActivity home(boolean overlayGranted) {
        // The permission flag is global in ShadowSettings, so it is set before the activity is
        // built and clicked.
        ShadowSettings.setCanDrawOverlays(overlayGranted);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowActivity.IntentForResult choose(MainActivity main, String bomb) {
        click(main, bomb);
        // Each call removes one intent from the shadow's queue, so two choose calls in a row
        // return the digital request and then the analog one.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void homeButtonsOpenTimerWithTheirChoiceAndBackCloses() {
        MainActivity main = home(true);

        ShadowActivity.IntentForResult digital = choose(main, "Digital");
        ShadowActivity.IntentForResult analog = choose(main, "Analog");

        assertEquals(TimerScreen.class.getName(), digital.intent.getComponent().getClassName());
        assertEquals(1004, digital.requestCode);
        assertTrue(digital.intent.getBooleanExtra("isDigtalBombSelected", false));
        assertEquals(false, analog.intent.getBooleanExtra("isDigtalBombSelected", true));

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutOverlayPermissionSettingsOpenAndTheTimerFollowsOnceGranted() {
        MainActivity main = home(false);
        ShadowActivity.IntentForResult next = choose(main, "Digital");

        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.intent.getAction());
        assertEquals(1234, next.requestCode);

        // Both results are RESULT_CANCELED, so it is the permission flag alone that decides
        // whether the timer opens. The second result still carries the digital choice, so
        // MainActivity remembers that choice across the trip to Settings.
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(main.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult timer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TimerScreen.class.getName(), timer.intent.getComponent().getClassName());
        assertEquals(1004, timer.requestCode);
        assertTrue(timer.intent.getBooleanExtra("isDigtalBombSelected", false));
    }

    @Test
    public void timerShowsChosenBombAndKeepsSecondsWithinZeroToSixty() {
        Intent intent = new Intent(app, TimerScreen.class).putExtra("isDigtalBombSelected", false);
        TimerScreen timer = Robolectric.buildActivity(TimerScreen.class, intent).setup().get();
        TextView label = timer.findViewById(R.id.txt_countdowntimer);
        ImageView bomb = timer.findViewById(R.id.imgViewSelectedBomb);

        // The timer starts at 15 seconds. Sixteen "-" clicks reach 0 and the last one is held
        // there, giving "00:0". Sixty-one "+" clicks from 0 reach 60 and the last one is held
        // there, giving "00:60".
        assertEquals("00:15", label.getText().toString());
        assertEquals(R.drawable.bomb_analog, shadowOf(bomb.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 16; i++) {
            click(timer, "-");
        }
        assertEquals("00:0", label.getText().toString());
        for (int i = 0; i < 61; i++) {
            click(timer, "+");
        }
        assertEquals("00:60", label.getText().toString());

        timer.onBackPressed();
        assertTrue(timer.isFinishing());
    }

    @Test
    public void playStoresSettingsStartsServiceAndClosesBothScreens() {
        MainActivity main = home(true);
        ShadowActivity.IntentForResult toTimer = choose(main, "Analog");
        TimerScreen timer = Robolectric.buildActivity(TimerScreen.class, toTimer.intent).setup().get();

        click(timer, "-");
        click(timer, "Play");

        // The starting 15 minus one "-" click gives the 14 seconds that Play saved.
        assertEquals(14, TimerPreferences.getCountdownSeconds(app));
        assertEquals(false, TimerPreferences.isDigitalBombSelected(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BrokenScreenService.class.getName(), service.getComponent().getClassName());
        assertEquals(ServiceActions.startForegroundAction, service.getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
        assertTrue(timer.isFinishing());

        // Passing TimerScreen's RESULT_OK and its result intent back into MainActivity must make
        // MainActivity finish as well.
        shadowOf(main).receiveResult(toTimer.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        assertTrue(main.isFinishing());
    }
}
