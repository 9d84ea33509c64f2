/*
 * Draws a bomb bitmap fitted into the view with its ratio kept, and over it either a rotating
 * needle or a rendered digital countdown, then runs a once-a-second countdown on the main thread.
 * The caller sets the bitmap, places the needle or timer rectangle in view coordinates, and calls
 * startTimer. Each tick plays a looping tick sound, moves the count on and redraws. At zero the
 * timer stops, the sound is released and the TimeCompleteListener fires; detaching from the window
 * stops everything and recycles the bitmaps.
 */
package com.pelrario.timebombprank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.pelrario.timebombprank.R;
import com.pelrario.timebombprank.config.TimerPreferences;

//custom view class that will draw the bomb and the needle

public class CustomView extends View {

  /**
   * Called once, on the main thread, when the countdown reaches zero; it must be set before
   * startTimer because the tick code calls it with no null check.
   */
  public interface TimeCompleteListener {
    public void onTimeCompleted();
  }

  private int layerType = View.LAYER_TYPE_SOFTWARE;
  private Paint paint = new Paint();
  public Rect bitmapBounds;
  /**
   * Margins of the fitted bitmap inside the view, with top holding the vertical margin and left
   * the horizontal one; the service reads it to place outline points.
   */
  public RectF bitmapRect = new RectF();
  public Bitmap bitmap;
  private Bitmap needleBitmap;
  private Context context;
  /**
   * Needle or timer rectangle in view coordinates, shared by both modes; the needle pivots at its
   * bottom center.
   */
  private RectF timerRect;
  private float rotationAngle = 0f;
  private TimeCompleteListener timeListener;
  Handler handler = new Handler();
  private boolean digitalBomb;
  private MediaPlayer tickPlayer;
  private int secondsLeft;
  private Bitmap timerBitmap;
  //keep track of state
  boolean stopped = true;

  public void setTimeCompletedListener(TimeCompleteListener eventListener) {
    this.timeListener = eventListener;
  }

  public void setIsDigitalBomb(boolean digitalBomb) {
    this.digitalBomb = digitalBomb;
  }

  //constructors
  public CustomView(Context context) {
    this(context, null);
    // Only the one-argument constructor sets a black background.
    setBackgroundColor(Color.BLACK);
    this.context = context;
    setupLayer();
  }

  public CustomView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    this.context = context;
    setupLayer();
  }

  public CustomView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    setupLayer();
  }

  //need to call this before drawing
  void setupLayer() {
    //need to specfy from android 3.0 -
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Forces software rendering for this view on API 11 and above.
      setLayerType(layerType, null);
    }
    //set layer -- specify in constructor or xml
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    //adjust your width or height manually to maitain ratio
    if (bitmap != null) {

      // Fits to the view width first; if that makes the image taller than the view, it fits to the
      // height and centers horizontally instead. A 500×500 bitmap in a 1080×1920 view becomes
      // 1080×1080 with a top margin of 420.
      float whRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;

      float newHeight = getWidth() * 1.0f / whRatio;
      float newWidth = getWidth();
      bitmapRect.top = (getHeight() - newHeight) / 2;
      bitmapRect.bottom = (getHeight() - newHeight) / 2;

      if (newHeight > getHeight() * 1.0f) {
        newHeight = getHeight();
        newWidth = getHeight() * 1.0f * whRatio;
        bitmapRect.left = (getWidth() - newWidth) / 2;
        bitmapRect.right = (getWidth() - newWidth) / 2;

        bitmapRect.top = 0;
        bitmapRect.bottom = 0;
      }

      bitmapBounds = new Rect((int) (bitmapRect.left), (int) (bitmapRect.top),
          (int) (newWidth + bitmapRect.left), (int) (newHeight + bitmapRect.top));
      canvas.drawBitmap(bitmap, null, bitmapBounds, null);

      paint.setColor(Color.BLUE);
      //for a needle
      if (needleBitmap != null) {

        canvas.save();
        drawNeedle(canvas, rotationAngle);
        canvas.restore();
      }
      //for a digital timer
      if (timerBitmap != null) {
        canvas.drawBitmap(timerBitmap, null, timerRect, null);
      }
    }
  }

  private void drawNeedle(Canvas canvas, float angle) {
    // Rotating the canvas about the rectangle's bottom center makes the needle pivot at its base;
    // the save and restore in onDraw keep the rotation off later drawing.
    canvas.rotate(angle, timerRect.centerX(), timerRect.bottom);
    canvas.drawBitmap(needleBitmap, null, timerRect, null);
  }

  /**
   * At 6 degrees per second, 10 s starts the needle at 60 degrees and 60 s is a full turn.
   */
  public void setRotationAngle(int time) {
    /*=============
    Needle is 360 degrees
    1second= 6 degrees
     ==============*/
    rotationAngle = time * 6;
  }

  //sets the bomb bitmap - returns 0 if it is wider than high, else 1
  public int setBitmap(Bitmap bitmap) {

    int layoutType;
    // Both branches store the bitmap, and only the returned layout code differs.
    if (bitmap.getWidth() > bitmap.getHeight()) {
      this.bitmap = bitmap;
      layoutType = 0;
    } else {
      this.bitmap = bitmap;
      layoutType = 1;
    }
    return layoutType;
  }

  //meter
  public void setNeedle(Bitmap needleBitmap, RectF rectF) {
    this.needleBitmap = needleBitmap;
    this.timerRect = rectF;
  }

  //starts the timer to track time and get completed event
  public void startTimer() {
    // post runs the first tick right away, so the count drops by one as soon as the timer starts;
    // if create returns null the ticks are silent.
    tickPlayer = MediaPlayer.create(context, R.raw.clockticking);
    stopped = false;
    handler.post(tickRunnable);
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * Same fit as onDraw without drawing, so bitmapRect is valid before the first frame.
   */
  public void updateBounds() {
    if (bitmap != null) {

      float whRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;

      float newHeight = getWidth() * 1.0f / whRatio;
      float newWidth = getWidth();
      bitmapRect.top = (getHeight() - newHeight) / 2;
      bitmapRect.bottom = (getHeight() - newHeight) / 2;

      if (newHeight > getHeight() * 1.0f) {
        newHeight = getHeight();
        newWidth = getHeight() * 1.0f * whRatio;
        bitmapRect.left = (getWidth() - newWidth) / 2;
        bitmapRect.right = (getWidth() - newWidth) / 2;

        bitmapRect.top = 0;
        bitmapRect.bottom = 0;
      }

      bitmapBounds = new Rect((int) (bitmapRect.left), (int) (bitmapRect.top),
          (int) (newWidth + bitmapRect.left), (int) (newHeight + bitmapRect.top));
    }
  }

  public void setDigitalTimerBitmap(RectF rect) {
    this.timerRect = rect;
    secondsLeft = TimerPreferences.getCountdownSeconds(context);
    // Minutes are fixed at 00 and seconds use two digits: 5 gives 00:05, and 100 or more prints
    // three digits.
    String message = "00:" + String.format("%02d", secondsLeft);
    timerBitmap = renderTimerText(timerRect, message);
  }

  public Bitmap renderTimerText(RectF sourceRect, String message) {

    // 14 is in dp and is multiplied by the screen density, so a density of 3 gives 42 px.
    final float TEXTSIZE = 14f;
    Bitmap bitmap = null;

    try {
      float scale = getResources().getDisplayMetrics().density;
      // The bitmap matches the target rectangle. A zero width or height, or a missing font,
      // throws, and the catch returns null, so onDraw skips the timer.
      bitmap = Bitmap.createBitmap((int) sourceRect.width(), (int) sourceRect.height(),
          Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(bitmap);

      // new antialised Paint
      Paint digitalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DIGITALDREAMFATNARROW.ttf");
      digitalPaint.setTypeface(tf);
      // text color
      digitalPaint.setColor(Color.RED);
      // text size in pixels
      digitalPaint.setTextSize((int) (TEXTSIZE * scale));
      // text shadow
      digitalPaint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

      // draw text to the Canvas center
      Rect bounds = new Rect();
      digitalPaint.getTextBounds(message, 0, message.length(), bounds);
      // Centers the text horizontally; the baseline sits at 40% of the bitmap height plus the text
      // height, so 100 px and 30 px give 52.
      int x = (bitmap.getWidth() / 2) - (bounds.width() / 2);
      int y = bitmap.getHeight();
      canvas.drawText(message, x, (int) ((y + bounds.height()) * 0.40f), digitalPaint);
    } catch (Exception e) {
      return null;
    }
    return bitmap;
  }

  Runnable tickRunnable = new Runnable() {
    @Override
    public void run() {
      // A tick that runs after a stop checks this flag and does nothing.
      if (!stopped) {

        playTick();

        if (digitalBomb) {
          // Digital mode: 10 seconds shows 09 on the first tick, which runs at once, and reaches
          // 00 on the tenth, which ends the countdown.
          secondsLeft = secondsLeft - 1;
          String message = "00:" + String.format("%02d", secondsLeft);
          timerBitmap = renderTimerText(timerRect, message);
          invalidate();

          if (secondsLeft <= 0) {
            //completed
            stopped = true;
            handler.removeCallbacks(tickRunnable);
            stopTick();
            timeListener.onTimeCompleted();
          }
        } else {

          //update needle rotation - anticlockwise 6 degrees
          if (rotationAngle > 6.0) {
            // Analog mode: the angle drops 6 degrees per tick and is clamped at 0, so 60 degrees
            // ends after ten ticks.
            rotationAngle = rotationAngle - 6.0f;
          } else {
            rotationAngle = 0f;
          }
          invalidate();
          // The exact comparison holds because the clamp sets exactly 0f.
          if (rotationAngle == 0f) {
            //completed
            stopped = true;
            handler.removeCallbacks(tickRunnable);
            stopTick();
            timeListener.onTimeCompleted();
          }
        }
        //tick again after one second, unless the countdown has just completed
        if (!stopped) {
          handler.postDelayed(this, 1000);
        }
      }
    }
  };

  private void playTick() {
    if (tickPlayer != null && !tickPlayer.isPlaying()) {
      // Started once and left looping, so later ticks find it playing and do nothing until
      // stopTick ends it.
      tickPlayer.setLooping(true);
      tickPlayer.start();
    }
  }

  private void stopTick() {
    if (tickPlayer != null) {
      if (tickPlayer.isPlaying()) {
        tickPlayer.stop();
      }

      // Released and set to null so later calls skip it.
      tickPlayer.release();
      tickPlayer = null;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Stops the tick loop and sound when the overlay goes away mid-countdown, then recycles the
    // bitmaps; the view needs new bitmaps before it can draw again.
    stopTick();
    stopped = true;
    handler.removeCallbacks(tickRunnable);

    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }

    if (needleBitmap != null) {
      needleBitmap.recycle();
      needleBitmap = null;
    }

    if (timerBitmap != null) {
      timerBitmap.recycle();
      timerBitmap = null;
    }
    super.onDetachedFromWindow();
  }
}
