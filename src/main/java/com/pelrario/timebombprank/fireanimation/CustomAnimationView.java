/*
 * Draws fire sprites over the view and redraws itself about every 20 ms. startFire builds the main
 * FireAnimator in blow mode and puts a looping fire at the view centre; while blow fire is
 * disabled, touches spawn extra fires where touched. setBlowAmp forwards a scale to the animators,
 * and detaching releases the main animator's sound. The listener must be set before startFire,
 * because setUp copies it into the animator at that time.
 */
package com.pelrario.timebombprank.fireanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.timebombprank.R;

import java.util.Random;

public class CustomAnimationView extends View {

    private FireAnimator fire;
    private FireAnimator secondaryFire;
    private double blowAmp;
    private boolean blowFireEnabled;
    private FireCompleteListener fireCompleteListener;

    public CustomAnimationView(Context context) {
        super(context);
    }

    public CustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void startFire(int w, int h){
        fire = new FireAnimator(true);
        // The sprite sheet is cut into 5 columns by 7 rows, 35 frames; w and h become the bounds
        // each particle gets.
        fire.setUp(getContext(), R.drawable.fire_km, w, h, 5, 7, fireCompleteListener);

        // placeFires reads getWidth and getHeight, so the view should be laid out before startFire
        // or the fire is centred at 0,0.
        placeFires();
        invalidate();
    }

    public void setFireCompleteListener(FireCompleteListener fireCompleteListener){
         this.fireCompleteListener = fireCompleteListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(fire != null)
            fire.draw(canvas);
        if(secondaryFire != null)
            secondaryFire.draw(canvas);

        // Schedules the next frame about 20 ms later, roughly 50 frames per second while the view
        // is attached.
        postInvalidateDelayed(20l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With blow fire enabled, touches are swallowed; either way, returning true keeps the rest
        // of the gesture coming here.
        if(!blowFireEnabled){
            if(fire != null)
                fire.onTouch(ev);
            if(secondaryFire != null)
                secondaryFire.onTouch(ev);
            super.onTouchEvent(ev);
        }
        return true;
    }

    public void setBlowAmp(double amp){
        blowAmp = amp;
        if(fire != null)
            fire.setBlowAmp(amp);
        if(secondaryFire != null)
            secondaryFire.setBlowAmp(amp);
    }

    public void placeFires(){
        // Centre of the view, e.g. 1080 by 1920 gives 540, 960.
        int mid_w = getWidth()/2;
        int mid_h = getHeight()/2;
        Random random = new Random();
        if(fire != null)
         fire.blowFire(mid_w,mid_h);
        if(secondaryFire != null)
         secondaryFire.blowFire(mid_w + random.nextInt(getWidth()/2), mid_h + random.nextInt(getHeight()/2));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the overlay releases the blast sound.
        if(fire != null)
            fire.releaseSound();
        super.onDetachedFromWindow();
    }

    public void setBlowFireEnable(boolean enable)
    {
        this.blowFireEnabled = enable;
    }
}
