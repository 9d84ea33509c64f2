/*
 * Start screen of the prank: the user picks a digital or analog bomb, the app makes sure it may
 * draw over other apps, then opens TimerScreen and closes once that screen reports success. The
 * chosen style lives in digitalBombSelected between the click and the later launch, because the
 * permission round trip through the system settings screen comes back through onActivityResult
 * before launchTimer runs again. When opened with the stop-prank extra set to true, it stops
 * BrokenScreenService first.
 */
package com.pelrario.timebombprank;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.a_2;
import com.dexati.adclient.h;
import com.pelrario.timebombprank.service.BrokenScreenService;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by the two click handlers just before launchTimer and read again after the overlay
     * permission round trip, so it must not be reset in between.
     */
    private boolean digitalBombSelected;
    /**
     * guids, appNames and packageNames are parallel: entry i of each, plus iconIds[i] in onCreate,
     * describe the same item, so all four must keep the same length, eleven, and the same order.
     */
    private static String[] guids = {"callerlocation", "elephantinphone", "butterflyphone", "ghostinphoto", "catinphone", "doginphone", "gorillainphone", "lionphone", "snakeprank", "tigerinphone", "fishinphone"};
    private static String[] appNames = {  "Caller Location","Elephant in Phone", "Butterfly in Phone",
                                        "Ghost in Photo", "Cat in Photo", "Dog in Phone","Gorilla in Phone",
                                         "Lion in Phone", "Snake in Phone", "Tiger in Phone","Fish in Phone"};
    private static String[] packageNames = {"com.mah.calldetailscreen", "com.pelrario.elephantinphone", "com.pelrario.butterfliesprank"
            , "com.pelrario.ghostinphotoprank", "com.pelrario.catinphone", "com.pelrario.doginphoneprank"
            ,"com.pelrario.gorillainphone", "com.pelrario.lionInPhonePrank"
            , "com.pelrario.snakeprank", "com.pelrario.tigerinphoneprank","com.pelrario.fishinphone"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The extra key is the same string as the stop-prank action; a plain launch carries no
        // extra and falls back to false.
        boolean isStopping = getIntent().getBooleanExtra("com.pelrario.timebomb.service.action.stopPrank", false);

        if (isStopping) {
            // Stopped by explicit component; stopService does nothing if the service is not
            // running.
            Intent broken = new Intent(this, BrokenScreenService.class);
            stopService(broken);
            if (a_2.b(getApplication()))
                a_2.a();
        }
        else{
            a_2.a(getApplication());
        }

        LinearLayout adMemLinearLayout = (LinearLayout) findViewById(R.id.adViewBottom);

        // Order must match guids: index 0 is the caller location icon and index 10 the fish icon.
        Integer[] iconIds = {R.drawable.callerlocation,R.drawable.elephantinphone,R.drawable.butterflyphone,R.drawable.ghostinphoto,R.drawable.catinphone,R.drawable.doginphone,R.drawable.gorillainphone,R.drawable.lionphone,R.drawable.snakeprank,R.drawable.tigerinphone,R.drawable.fishinphone};
        h.a(getApplication(), adMemLinearLayout, 6, guids, appNames, packageNames,iconIds);

    }

    @Override
    public void onBackPressed() {
        if (a_2.d(getApplication()))
            a_2.a(this);
        else
         super.onBackPressed();
    }

    /**
     * This handler and onAnalogClick differ only in the flag they store before launchTimer reads
     * it.
     */
    public void onDigitalClick(View view) {
        digitalBombSelected = true;
        launchTimer();
    }

    public void onAnalogClick(View view) {
        digitalBombSelected = false;
        launchTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1234 is the code launchTimer uses for the overlay settings screen. The timer opens
        // only if overlay drawing is now allowed, and before Android M nothing is started here.
        switch (requestCode) {
            case 1234:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        // continue here - permission was granted
                        Intent timerScreenIntent = new Intent(this, TimerScreen.class);
                        timerScreenIntent.putExtra("isDigtalBombSelected", digitalBombSelected);
                        startActivity(timerScreenIntent);
                    }
                    break;

                }
            default:

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void launchTimer() {
        // Before Android M, overlay drawing needs no runtime grant, so the check only runs from M
        // on. For example, on M with no grant the settings screen for this package opens instead
        // of the timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // The result comes back to onActivityResult under code 1234, which calls launchTimer
            // again once the grant is given.
            startActivityForResult(intent, 1234);

        } else {
            Intent timerScreenIntent = new Intent(this, TimerScreen.class);
            timerScreenIntent.putExtra("isDigtalBombSelected", digitalBombSelected);
            // Started for a result so that the RESULT_OK TimerScreen sets after starting the
            // service lets this screen finish.
            startActivityForResult(timerScreenIntent, 1004);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TimerScreen returns RESULT_OK once the service is started, so this screen closes too.
        // Request 33 is handled the same way.
        if(requestCode == 1004){
            if(resultCode == RESULT_OK){
                MainActivity.this.finish();
            }
        }else if(requestCode == 33){
            if(resultCode == RESULT_OK){
                MainActivity.this.finish();
            }
        }else if(requestCode == 1234){
            // Back from the overlay-settings screen: once granted, go on with the kept choice.
            if(Settings.canDrawOverlays(this)){
                // Re-entering launchTimer now takes the else branch, since the overlay check
                // passes.
                launchTimer();
            }
        }
    }
}
