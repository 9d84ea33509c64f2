/*
 * Runs the prank as a foreground service. On a start action it waits 200 ms, removes any overlay
 * still on screen, adds a full-screen overlay window and posts an ongoing notification whose tap
 * opens MainActivity with a stop flag. Once the bomb view is laid out, the service maps the bomb
 * outline onto it, places the digital timer or the analog needle, and starts the countdown. When
 * the countdown ends the fire animation runs, and when the fire ends the cracked-glass image
 * appears with its sound. A stop action, a null intent or onDestroy cancels pending callbacks and
 * takes the overlay down.
 */
package com.pelrario.timebombprank.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelrario.timebombprank.MainActivity;
import com.pelrario.timebombprank.R;
import com.pelrario.timebombprank.config.ServiceActions;
import com.pelrario.timebombprank.config.TimerPreferences;
import com.pelrario.timebombprank.fireanimation.CustomAnimationView;
import com.pelrario.timebombprank.fireanimation.FireCompleteListener;
import com.pelrario.timebombprank.view.CustomView;

/**
 * Displays the fake bomb prank with broken screen glass image and triggers fire animation. Tap
 * the notification to stop the prank.
 */
@SuppressLint("NewApi")
public class BrokenScreenService extends Service {

  /**
   * True from adding the overlay until a removal attempt, so a new start knows an old overlay must
   * go first.
   */
  private boolean overlayShown;
  private WindowManager windowManager;
  private ImageView brokenScreenImage;
  private CustomAnimationView fireAnimationView;
  private int glassImageRes;
  private boolean digitalBomb;
  private CustomView bombView;
  /**
   * Runs the delayed start, so clearing it cancels a start that has not happened yet.
   */
  Handler handler = new Handler();
  private MediaPlayer glassPlayer;
  private Bitmap needleBitmap = null;
  private Path outlinePath;
  /**
   * scaleX and scaleY convert bomb bitmap pixels to view pixels; computeScale sets them and
   * buildOutline reads them.
   */
  private float scaleX;
  private float scaleY;
  private View overlayView;
  /**
   * Measured size of the overlay views, written by both layout listeners and used both for scaling
   * and as the fire animation area.
   */
  private Point viewSize;

  // Removes the overlay from the window manager.
  private Handler removeHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {

      // overlayShown is cleared in finally, so a removal that throws still counts as done.
      if (windowManager != null && overlayView != null) {
        try {
          windowManager.removeView(overlayView);
          return true;
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          overlayShown = false;
        }
      }
      return true;
    }
  });

  // Shows the broken glass and plays the glass break sound.
  private Handler showHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {

      // Runs 100 ms after the fire ends; the image was set GONE when the overlay was built, so
      // this is the first time it shows.
      brokenScreenImage.setVisibility(View.VISIBLE);
      // MediaPlayer.create returns null when it fails, so the sound is skipped in that case.
      if (glassPlayer != null) {
        glassPlayer.start();
      }

      return true;
    }
  });

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky service restarted by the system gets a null intent, and that case is treated as a
    // stop.
    if (intent != null) {
      if (intent.getAction().equals(ServiceActions.startForegroundAction)) {

        digitalBomb = TimerPreferences.isDigitalBombSelected(this);

        //Use a Handler for delay
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {

            //remove an overlay that is still shown
            if (overlayShown && windowManager != null && overlayView != null) {
              try {
                windowManager.removeView(overlayView);
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                overlayShown = false;
              }
            }

            // Builds and adds the overlay first, then promotes the service to the foreground with
            // the stop notification.
            showBrokenScreen(getApplicationContext());
            showForegroundNotification();
          }
        }, 200);
      } else if (intent.getAction().equals(ServiceActions.stopForegroundAction)) {
        // Cancels a start still waiting out its 200 ms delay; onDestroy then removes the overlay.
        handler.removeCallbacksAndMessages(null);
        stopForeground(true);
        stopSelf();
      }
    } else {
      handler.removeCallbacksAndMessages(null);
      stopForeground(true);
      stopSelf();
    }
    return START_STICKY;
  }

  private void showForegroundNotification() {

    // Tapping opens MainActivity with this boolean extra set to true; FLAG_ACTIVITY_NEW_TASK is
    // needed because a service, not an activity, starts it.
    Intent notificationIntent = new Intent(this, MainActivity.class);
    notificationIntent.putExtra("com.pelrario.timebomb.service.action.stopPrank", true);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with request code 0
    // instead of keeping the old ones.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
        notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    // Set the info for the views that show in the notification panel.
    NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this).setSmallIcon(notificationIcon())
        .setContentTitle(getString(R.string.app_name))
        .setOngoing(true)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setContentText(getString(R.string.label_tap_to_stop));

    // Id 101 names this notification; startForeground shows it and keeps the service in the
    // foreground until stopForeground.
    startForeground(101, notBuilder.build());
  }

  private int notificationIcon() {
    // From Lollipop on, a separate white drawable is used as the small icon; older versions use
    // the launcher icon.
    boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    return useWhiteIcon ? R.drawable.icon_lollipop : R.mipmap.ic_launcher;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private void showBrokenScreen(final Context context) {

    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

    //set glass image
    setGlassImage(0);

    // Releases the player from an earlier run before creating a new one, so repeated starts do not
    // pile up players.
    if (glassPlayer != null) {
      glassPlayer.release();
    }
    glassPlayer = MediaPlayer.create(context, R.raw.glassbreak);

    // Full-screen translucent window above other windows; not-focusable and not-touchable let keys
    // and touches pass to whatever is underneath.
    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
        PixelFormat.TRANSLUCENT);

    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent because the window manager, not a view group, hosts this view.
    overlayView = inflater.inflate(R.layout.layout_broken_screen, null);

    brokenScreenImage = (ImageView) overlayView.findViewById(R.id.imageView_broken_screen);

    //set image for alert
    brokenScreenImage.setImageResource(glassImageRes);

    //image is set to invisible at start and shown after the fire
    brokenScreenImage.setVisibility(View.GONE);
    fireAnimationView = (CustomAnimationView) overlayView.findViewById(R.id.fireAnimationView);

    bombView = (CustomView) overlayView.findViewById(R.id.customView);
    bombView.setIsDigitalBomb(digitalBomb);

    // Second step of the chain: when the countdown ends, the bomb is hidden and the fire fills the
    // measured view size.
    bombView.setTimeCompletedListener(new CustomView.TimeCompleteListener() {
      @Override
      public void onTimeCompleted() {
        bombView.setVisibility(View.GONE);
        fireAnimationView.setVisibility(View.VISIBLE);
        fireAnimationView.startFire(viewSize.x, viewSize.y);
      }
    });

    // Third step: after the fire, the glass appears 100 ms later through showHandler, which
    // onDestroy clears.
    fireAnimationView.setFireCompleteListener(new FireCompleteListener() {
      @Override
      public void onFireComplete() {

        fireAnimationView.setVisibility(View.GONE);
        bombView.setVisibility(View.GONE);
        showHandler.sendEmptyMessageDelayed(0, 100);
      }
    });

    // Each layout listener unregisters itself so it runs only once; both write viewSize, so the
    // last one to run decides the size.
    fireAnimationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        fireAnimationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        viewSize = new Point();
        viewSize.x = fireAnimationView.getMeasuredWidth();
        viewSize.y = fireAnimationView.getMeasuredHeight();
      }
    });

    // First step: bomb setup waits for this first layout because buildOutline and computeScale
    // need the measured width and height.
    bombView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        bombView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        viewSize = new Point();
        viewSize.x = bombView.getMeasuredWidth();
        viewSize.y = bombView.getMeasuredHeight();
        if (digitalBomb) {
          Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bomb_digital);
          bombView.setBitmap(bitmap);
          setupDigitalBomb();

          bombView.startTimer();
        } else {
          Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bomb_analog);
          needleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.meter_needle);

          // The needle starts at the countdown length converted to degrees, 6 per second.
          bombView.setRotationAngle(TimerPreferences.getCountdownSeconds(BrokenScreenService.this));
          bombView.setBitmap(bitmap);

          setupAnalogBomb();
          bombView.startTimer();
        }
      }
    });

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      //hide the status bar and the navigation bar
      overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
          View.SYSTEM_UI_FLAG_FULLSCREEN |
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }
    windowManager.addView(overlayView, params);
    // Set only after addView returns, so if addView throws the flag stays false.
    overlayShown = true;
  }

  /**
   * Maps 0 to 3 to one of four cracked-glass drawables; any other value falls back to the first.
   */
  private void setGlassImage(int rndNumber) {

    switch (rndNumber) {
      case 0:
        glassImageRes = R.drawable.glass_001;
        break;
      case 1:
        glassImageRes = R.drawable.glass_002;
        break;
      case 2:
        glassImageRes = R.drawable.glass_003;
        break;
      case 3:
        glassImageRes = R.drawable.glass_004;
        break;
      default:
        glassImageRes = R.drawable.glass_001;
        break;
    }
  }

  /*
   * Removes the overlay and any callbacks to the handler
   */
  @Override
  public void onDestroy() {

    //remove any pending post messages
    handler.removeCallbacksAndMessages(null);
    // Cancels a pending glass reveal so it cannot touch the views of an overlay that is being
    // removed.
    showHandler.removeCallbacksAndMessages(null);
    if (glassPlayer != null) {
      glassPlayer.release();
      glassPlayer = null;
    }

    // Removing the overlay detaches the bomb view, whose onDetachedFromWindow stops the ticking
    // sound and recycles its bitmaps.
    if (windowManager != null && overlayView != null) {
      try {
        windowManager.removeView(overlayView);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        overlayShown = false;
      }
    }

    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Turns the digital outline into the timer rectangle. A rectangle the size of the outline's
   * bounds, fitted and centered into those bounds, ends up equal to them, and the timer text is
   * then drawn there.
   */
  private void setupDigitalBomb() {

    buildOutline();

    RectF shape = new RectF();
    outlinePath.computeBounds(shape, true);
    RectF imageRect = new RectF(0, 0, shape.width(), shape.height());

    Matrix matrixtopoly = new Matrix();
    matrixtopoly.setRectToRect(imageRect, shape, Matrix.ScaleToFit.CENTER);
    matrixtopoly.mapRect(imageRect);
    bombView.setDigitalTimerBitmap(imageRect);
    bombView.invalidate();
  }

  /**
   * Sizes the needle rectangle to half the needle bitmap, then scales and centers it, keeping its
   * ratio, inside the dial bounds with the bottom raised by 8% of the bottom coordinate; a bottom
   * of 1000 px becomes 920 px.
   */
  private void setupAnalogBomb() {

    buildOutline();

    RectF imageRect = new RectF(0, 0, needleBitmap.getWidth() / 2, needleBitmap.getHeight() / 2);
    if (needleBitmap != null) {

      RectF dial = new RectF();
      outlinePath.computeBounds(dial, true);
      RectF dialNew = new RectF();
      dialNew.left = dial.left;
      dialNew.top = dial.top;
      dialNew.right = dial.right;
      dialNew.bottom = dial.bottom - (dial.bottom * 0.08f);

      Matrix matrixtopoly = new Matrix();
      matrixtopoly.setRectToRect(imageRect, dialNew, Matrix.ScaleToFit.CENTER);
      matrixtopoly.mapRect(imageRect);
    }

    bombView.setNeedle(needleBitmap, imageRect);
    bombView.invalidate();
  }

  /**
   * Rebuilds outlinePath from the first polygon of the current bomb type, mapping each point as
   * coordinate times scale plus the bitmapRect offset. updateBounds runs first so bitmapRect is
   * current when computeScale and the mapping read it.
   */
  private void buildOutline() {
    outlinePath = new Path();
    boolean first = true;

    float[][][] values = null;
    if (digitalBomb) {
      values = BombOutlines.getOutlines(BombOutlines.bombImages[0]);
    } else {
      values = BombOutlines.getOutlines(BombOutlines.bombImages[1]);
    }

    bombView.updateBounds();
    computeScale(viewSize);
    float[][] outer = values[0]; //read first loop only
    for (int i = 0; i < outer.length; i++) {
      if (first) {
        outlinePath.moveTo((outer[i][0] * scaleX) + bombView.bitmapRect.left,
            (outer[i][1] * scaleY) + bombView.bitmapRect.top);
        first = false;
      } else {
        outlinePath.lineTo((outer[i][0] * scaleX) + bombView.bitmapRect.left,
            (outer[i][1] * scaleY) + bombView.bitmapRect.top);
      }
    }
  }

  /**
   * Scale is the view size minus the margin on both sides, divided by the bitmap size. For a
   * 500×500 bitmap in a 1080×1920 view, top is 420 and left 0, so both scales are 2.16, and the
   * point (228, 224) lands at (492.5, 903.8).
   */
  public void computeScale(Point viewSize) {
    Bitmap bitmap = bombView.getBitmap();

    float width = viewSize.x;
    float height = viewSize.y;

    int bHeight = bitmap.getHeight();
    int bWidth = bitmap.getWidth();

    // The int casts cut the reduced sizes to whole pixels before dividing.
    height = (int) (height - bombView.bitmapRect.top * 2);
    width = (int) (width - bombView.bitmapRect.left * 2);

    scaleX = width * 1.0f / bWidth * 1.0f;
    scaleY = height * 1.0f / bHeight * 1.0f;
  }
}
