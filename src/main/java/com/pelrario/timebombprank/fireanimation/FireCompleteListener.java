/*
 * Callback a FireParticle calls once, the first time its frame sequence reaches its end frame.
 */
package com.pelrario.timebombprank.fireanimation;

public interface FireCompleteListener{
    public void onFireComplete();
}
