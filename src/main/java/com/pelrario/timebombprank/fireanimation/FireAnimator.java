/*
 * Cuts a sprite sheet into equal frame rectangles and keeps a list of FireParticle objects that
 * all draw from it. setUp must run before any draw or spawn, since it loads the sheet, sets the
 * bounds and creates the blast sound. blowFire adds a large looping particle and switches drawing
 * to the alpha path, which also drops finished particles; touches add small non-looping ones. Each
 * added particle posts a message that starts the blast sound after a delay, unless releaseSound
 * has cleared it.
 */
package com.pelrario.timebombprank.fireanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.pelrario.timebombprank.R;

import java.util.ArrayList;
import java.util.List;

public class FireAnimator {

    private Context context;
    private boolean blowing;
    private boolean blowMode;
    private double blowAmp;

    private List<Rect> cellRects = new ArrayList<Rect> ();
    private List<FireParticle> particles = new ArrayList<FireParticle>();
    private RectF bounds;
    private MediaPlayer blastSound;
    private FireCompleteListener completeListener;
    /** The sprite that contains the frames for the animation */
    private Bitmap sprite;

    /**
     * Any message starts the sound; once the sound is released, the null check turns it into a
     * no-op.
     */
    private Handler handler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(blastSound!= null)
                blastSound.start();
            return true;
        }
    });

    /**
     * One Paint shared by all particles on the alpha path; its alpha is reset to 255 before each
     * particle because drawWithAlpha may lower it.
     */
    Paint paint = new Paint();

    public FireAnimator(boolean blowMode){
        this.blowMode = blowMode;
    }

    public FireAnimator(){}

    public void setUp(Context context, int rid, int screen_w, int screen_h, int cols, int rows, FireCompleteListener fireCompleteListener) {
        completeListener = fireCompleteListener;
        this.context = context;
        bounds = new RectF(0, 0, screen_w, screen_h);
        loadSprite(context, rid, cols, rows);
        blastSound = MediaPlayer.create(this.context, R.raw.blast);
    }

    public void draw(Canvas canvas) {
        // At most one finished particle is removed per draw call, and only in blowing mode.
        removeFinishedParticle();

        // Once any blowFire call has set blowing, all particles, touch ones included, take the
        // alpha path.
        if(blowing)
            for (int i = 0; i < particles.size(); i++) {
                paint.setAlpha(255);
                particles.get(i).drawWithAlpha(canvas, sprite,paint);
            }
        else
             for (int i = 0; i < particles.size(); i++) {
                 particles.get(i).draw(canvas, sprite);}
    }

    private void removeFinishedParticle(){
        if(blowing){
            for(int i=0; i<particles.size(); i++){
                if(particles.get(i).isFinished()){
                    // The break after remove keeps the indices valid; other finished particles go
                    // on later frames.
                    particles.remove(i);
                    break;
                }
            }
        }
    }

    public void onTouch(MotionEvent motionEvent) {
        Log.e("ontouch", motionEvent.getX() + " " + motionEvent.getY());
        spawnParticle((int)motionEvent.getX(), (int)motionEvent.getY());
    }

    public void blowFire(int x, int y){
        Log.e("blow fire",x+" " + y);

            blowing = true;
            // Mode 4 makes this particle four times the size of a mode 0 touch particle, see
            // FireParticle.resize.
            FireParticle particle = new FireParticle(cellRects, bounds.width(), bounds.height(), 4, x, y, completeListener);
            particle.setLooping(true);
            particles.add(particle);
            // The sound starts 10 ms after a blow, against 1000 ms after a touch spawn.
            handler.sendEmptyMessageDelayed(0,10);

    }

    private void spawnParticle(int x, int y){
        FireParticle particle = new FireParticle(cellRects, bounds.width(), bounds.height(), 0, x, y, completeListener);
        particles.add(particle);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void loadSprite(Context context, int resource_id, int cols, int rows) {
        // Load our sprite
        sprite = BitmapFactory.decodeResource(context.getResources(),  resource_id);
        
        // Designate how large each of our frames are going to be
        float width = sprite.getWidth();
        float height = sprite.getHeight();
        // For example, a 500 by 700 sheet with 5 columns and 7 rows gives 100 by 100 cells.
        float cell_width = width/cols;
        float cell_height = height/rows;
        
        // Loop through the original bitmap and create bounding rectangles for each frame
        for (int row=0; row<rows; row++){
	    	  // Frames are added row by row, left to right, so the index is row times cols plus
	    	  // col.
	    	  for (int col=0; col<cols; col++){
		    	    // Designate the size of the frame from the original bitmap
		    	    Rect rect = new Rect((int) (col*cell_width), (int) (row*cell_height), (int) (col*cell_width+cell_width), (int) (row*cell_height+cell_height));
		    	    cellRects.add(rect);
	    	  }
        }
    }

    public void releaseSound(){
        if(blastSound != null){
            blastSound.release();
            // Cleared so the handler and any later release see null.
            blastSound = null;
        }
    }

    public void setBlowAmp(double blowAmp) {
        this.blowAmp = blowAmp;
        for(int i=0; i<particles.size(); i++){
            // Only particles present now get the scale; ones added later keep the default 1.0.
            particles.get(i).setScale(blowAmp);
        }
    }
}
