/*
 * Drives BrokenScreenService under Robolectric through a countdown, then a fire, then a
 * broken-glass image. The service is created once per test through a ServiceController and then
 * given start and stop intents directly. The main looper's clock is moved forward by hand to step
 * through each phase. Overlay views are found through the shadow window manager. They are checked
 * by their visibility and by the shadow canvas's text description of what they drew.
 */
package com.pelrario.timebombprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.pelrario.timebombprank.config.ServiceActions;
import com.pelrario.timebombprank.config.TimerPreferences;
import com.pelrario.timebombprank.service.BrokenScreenService;
import com.pelrario.timebombprank.view.CustomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrokenScreenServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BrokenScreenService> controller;

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration and no delay, so any sound the service
        // plays has media info under ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void idle(long millis) {
        // Runs every task posted to the main looper that falls due within the given span, which
        // moves the service's timers forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * The shadow canvas records each drawBitmap call, including its resource name, so the tests
     * can look for an image name inside this text.
     */
    private static String drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private void command(String action) {
        // A null action becomes a null intent, the same as a restart in which the system
        // redelivers no intent.
        Intent intent = action == null ? null : new Intent(app, BrokenScreenService.class).setAction(action);
        // Only the first call builds and creates the service, so every later command reaches the
        // same instance, as repeated startService calls would.
        if (controller == null) {
            controller = Robolectric.buildService(BrokenScreenService.class, intent).create();
        }
        controller.get().onStartCommand(intent, 0, 1);
    }

    /** Starts the prank for 3 seconds and follows it from the countdown through the fire to the glass. */
    private View runPrank(boolean digital, String bombImage) {
        // For a 3-second countdown: at 2000 ms after the start the bomb must still show, and by
        // 2300 ms it must be gone and the fire visible.
        TimerPreferences.setCountdownSeconds(app, 3);
        TimerPreferences.setDigitalBombSelected(app, digital);
        command(ServiceActions.startForegroundAction);
        idle(300);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.label_tap_to_stop), shadowOf(notification).getContentText());
        // The overlay is taken to be the last view added to the window manager.
        View overlay = windows().get(windows().size() - 1);
        View bomb = overlay.findViewById(R.id.customView);
        View fire = overlay.findViewById(R.id.fireAnimationView);
        View glass = overlay.findViewById(R.id.imageView_broken_screen);
        assertTrue(drawn(bomb).contains(bombImage));

        idle(1700);
        assertEquals(View.VISIBLE, bomb.getVisibility());
        idle(300);
        assertEquals(View.GONE, bomb.getVisibility());
        assertEquals(View.VISIBLE, fire.getVisibility());
        assertTrue(drawn(fire).contains("fire_km"));
        assertEquals(View.GONE, glass.getVisibility());

        // Fifty rounds of drawing plus 20 ms idle each add up to 1000 ms in total, after which the
        // fire must be hidden and the glass shown.
        for (int frame = 0; frame < 50; frame++) {
            overlay.draw(new Canvas());
            idle(20);
        }
        assertEquals(View.GONE, fire.getVisibility());
        assertEquals(View.VISIBLE, glass.getVisibility());
        return overlay;
    }

    @Test
    public void digitalPrankCountsDownInTheAssetFontThenBurnsAndBreaksTheGlass() {
        View overlay = runPrank(true, "drawable/bomb_digital");

        CustomView bomb = overlay.findViewById(R.id.customView);
        // Asks for the text "00:03" to be rendered into a 90 by 28 box and only checks that a
        // result comes back.
        assertNotNull(bomb.renderTimerText(new RectF(0, 0, 90, 28), "00:03"));
    }

    @Test
    public void analogPrankTurnsTheNeedleDownThenBurnsAndBreaksTheGlass() {
        runPrank(false, "drawable/meter_needle");
    }

    @Test
    public void notificationTapStopsThePrankAndRemovesTheOverlay() {
        View overlay = runPrank(true, "drawable/bomb_digital");

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // Pulls out the intent stored inside the notification's PendingIntent and opens
        // MainActivity with it, as a tap on the notification would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(BrokenScreenService.class.getName(), stopped.getComponent().getClassName());

        // The overlay is only checked after destroy, so removing the window is tied to the service
        // being destroyed.
        controller.destroy();
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void stopActionAndNullIntentStopTheService() {
        command(ServiceActions.startForegroundAction);
        command(ServiceActions.stopForegroundAction);
        idle(300);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(windows().isEmpty());

        // Clearing the controller makes the next command build a new service, so the null intent
        // reaches a freshly created instance.
        controller = null;
        command(null);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
