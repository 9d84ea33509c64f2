/*
 * Returns a random int from 0 to 3, using a new Random on each call; FireParticle stores it in its
 * public frame field.
 */
package com.pelrario.timebombprank.fireanimation;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Random;

public class FrameRandomizer {

    private static Matrix matrix = new Matrix();
    private static RectF rect = new RectF();

    public static int randomIndex(){
        Random random = new Random();
        return random.nextInt(4);
    }

}
