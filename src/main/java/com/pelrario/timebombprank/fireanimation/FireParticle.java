/*
 * One animated fire drawn from shared sprite frames. It sizes its draw rectangle from the first
 * frame and its mode, centres it on the given point, and advances one frame per draw call. When
 * the sequence ends it calls the complete listener once, then either loops from frame 0 or holds
 * its last drawn frame. drawWithAlpha also fades the final frames, and setScale grows the sprite
 * around its bottom centre.
 */
package com.pelrario.timebombprank.fireanimation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class FireParticle {

    private List<Rect> frames;
    private RectF drawRect;
    private RectF bounds;
    private long startTime;
    private final int mode;
    private int originX;
    private int originY;
    private float rotation;
    private double scale = 1.0d;
    public int frame;
    private int frameIndex;
    private boolean looping;
    private boolean finished;
    /**
     * Applied twice, in the constructor and again in resize, so mode 0 ends up four times the
     * frame width.
     */
    float sizeFactor = 2f;
    private FireCompleteListener completeListener;


    public FireParticle(List<Rect> frames, float screen_w, float screen_h, int mode, int x, int y, FireCompleteListener completeListener){
        this.originX = x;
        this.originY = y;
        this.completeListener = completeListener;
        this.mode = mode;

        bounds = new RectF(0, 0, screen_w, screen_h);

        this.frames = frames;

        // The frame list must not be empty, since get(0) would throw.
        float width = sizeFactor * this.frames.get(0).width();

        float height = this.frames.get(0).height() * sizeFactor ;

        drawRect = new RectF(0, 0, width, height);

        init();

        startTime = System.currentTimeMillis();
    }

    public void setLooping(boolean looping){
        this.looping = looping;
    }

    private void init(){
        frame = FrameRandomizer.randomIndex();
        resize();
        // Centres the rectangle on the origin: a 400 wide rectangle at x 540 spans 340 to 740.
        drawRect.offsetTo(originX - drawRect.centerX(), originY - drawRect.centerY());
    }

    /**
     * Keeps the aspect ratio of drawRect: with 100 by 100 frames, mode 0 gives 400 by 400 and mode
     * 4 gives 1600 by 1600.
     */
    private void resize(){
        float size = 0;
        switch (mode){
            case 0:
                size = drawRect.width();
                break;
            case 1:
                size = drawRect.width();
                break;
            case 2:
                size = drawRect.width();
                break;
            case 4:
                size = drawRect.width() * 4;
                break;
            default:
                size = drawRect.width();
        }
        float scale = drawRect.height()/drawRect.width();
        drawRect.set(0,0, (sizeFactor * size), (sizeFactor * size * scale));
    }

    private void advanceFrame(){
        // The sequence ends at index size-2, so the last frame is never drawn. On first reaching it
        // the listener is called, then a looping particle restarts at 0 and any other holds there.
        if(frameIndex == (frames.size() - 2)){
            if(!finished && completeListener != null)
                completeListener.onFireComplete();
            finished = true;
            if(looping)
                frameIndex = 0;
            else
                frameIndex = frames.size() - 2;
        }else{
            if(!finished || looping){
                frameIndex++;
            }
        }
    }

    public void draw(Canvas canvas, Bitmap sprite) {
        advanceFrame();

        canvas.save();
        canvas.rotate(rotation, drawRect.centerX(), drawRect.centerY());
        // The pivot is the bottom centre, so a larger scale makes the fire grow upward from its
        // base.
        canvas.scale((float)scale, (float)scale, drawRect.centerX(), drawRect.bottom);
        // Draws source cell frameIndex of the shared sheet, stretched into drawRect.
        canvas.drawBitmap(sprite, frames.get(frameIndex), drawRect, null);
        canvas.restore();
    }

    public void drawWithAlpha(Canvas canvas, Bitmap sprite, Paint paint){
        advanceFrame();
        canvas.save();
        canvas.rotate(rotation, drawRect.centerX(), drawRect.centerY());
        canvas.scale((float)scale, (float)scale, drawRect.centerX(), drawRect.bottom);

        // Fades the last frames: with 35 frames, index 25 leaves 10 and gives alpha 255, and index
        // 33, the last one reached, leaves 2 and gives alpha 51.
        if((frames.size() - frameIndex) <= 11)
            paint.setAlpha((int)(25.5d * (frames.size() - frameIndex)));

        canvas.drawBitmap(sprite, frames.get(frameIndex), drawRect, paint);
        canvas.restore();
    }

    public void setScale(double scale){
        this.scale = scale;
        startTime = System.currentTimeMillis();
    }

    public boolean isFinished(){
        return finished;
    }
}
