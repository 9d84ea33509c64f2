/*
 * Checks two things through the shadow canvas's text description of drawn bitmaps. The first is
 * where a touch places a fire in CustomAnimationView, and that blow mode stops touches from adding
 * one. The second is the order in which a looping FireParticle steps through its sprite frames.
 */
package com.pelrario.timebombprank.fireanimation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAnimationViewTest {

    private static String drawn(CustomAnimationView view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private static void touch(CustomAnimationView view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void touchSpawnsAFireAtTheTouchPointUnlessBlowModeIsOn() {
        CustomAnimationView view = new CustomAnimationView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 600, 600);
        view.startFire(600, 600);

        // A touch fire is a 100x100 cell of fire_km doubled twice, centred on the touch point.
        touch(view, 100, 100);
        // A fire 400 tall, centred on (100, 100), has its top-left corner at 100 − 200 = −100 on
        // each axis.
        assertTrue(drawn(view).contains("fire_km at (-100.0,-100.0) with height=400.0"));

        view.setBlowFireEnable(true);
        touch(view, 500, 500);
        // A fire from this touch would have its corner at 500 − 200 = 300, so the missing text
        // shows that no fire was added.
        assertFalse(drawn(view).contains("fire_km at (300.0,300.0)"));
    }

    @Test
    public void aLoopingFireGoesOnThroughItsFramesAfterTheFirstRound() {
        List<Rect> frames = Arrays.asList(new Rect(0, 0, 10, 10), new Rect(10, 0, 20, 10), new Rect(20, 0, 30, 10));
        FireParticle particle = new FireParticle(frames, 100, 100, 0, 50, 50, null);
        particle.setLooping(true);
        Bitmap sprite = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);

        // Frame 1 ends the round, the next draw restarts at frame 0, and the one after moves on.
        Canvas canvas = new Canvas();
        for (int draw = 0; draw < 3; draw++) {
            particle.draw(canvas, sprite);
        }
        // The description ends with the last bitmap drawn, so the third draw must take its image
        // from frames.get(1).
        assertTrue(shadowOf(canvas).getDescription().endsWith("taken from " + frames.get(1)));
    }
}
