/*
 * Lets the user set a countdown between 0 and 60 seconds and shows the bomb style passed in under
 * isDigtalBombSelected. On play it saves both values through TimerPreferences, starts
 * BrokenScreenService with the start-foreground action, returns RESULT_OK and closes, which
 * MainActivity uses to close itself too. The start intent carries no extras, so the countdown and
 * style are only written to preferences, just before it is sent.
 */
package com.pelrario.timebombprank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dexati.adclient.a_2;
import com.pelrario.timebombprank.config.ServiceActions;
import com.pelrario.timebombprank.config.TimerPreferences;
import com.pelrario.timebombprank.service.BombOutlines;
import com.pelrario.timebombprank.service.BrokenScreenService;

public class TimerScreen extends AppCompatActivity {

    /**
     * Default 15 seconds; onMinusClick and onPlusClick keep it within 0 to 60.
     */
    private int countdownSeconds = 15;
    private boolean digitalBombSelected;
    private TextView countdownText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_screen);

        // Defaults to digital (true) when the extra is missing, the same default as
        // TimerPreferences.isDigitalBombSelected.
        digitalBombSelected = getIntent().getBooleanExtra("isDigtalBombSelected", true);

        countdownText = (TextView) findViewById(R.id.txt_countdowntimer);
        // Seconds are appended as they are, e.g. 15 gives 00:15 and 5 gives 00:5.
        countdownText.setText("00:" + countdownSeconds);

        ImageView selectedBombImage = (ImageView) findViewById(R.id.imgViewSelectedBomb);
        // Index 0 of BombOutlines.bombImages is shown for digital and index 1 for analog.
        if(digitalBombSelected)
            selectedBombImage.setImageResource(BombOutlines.bombImages[0]);
        else
            selectedBombImage.setImageResource(BombOutlines.bombImages[1]);

        if (a_2.b(getApplication())) {
            a_2.a();
        }

    }

    @Override
    public void onBackPressed() {
        if (a_2.b(getApplication()))
            a_2.a();
        super.onBackPressed();
    }

    public void onMinusClick(View view){
        // Stops at 0: a click at 0 leaves 0 rather than going negative.
        if(countdownSeconds > 0){
            countdownSeconds--;
        }
        else
            countdownSeconds = 0;
        countdownText.setText("00:" + countdownSeconds);
    }

    public void onPlusClick(View view){
        // Caps at 60: 59 goes to 60, and further clicks keep 60.
        if(countdownSeconds < 60){
            countdownSeconds++;
        }else
            countdownSeconds = 60;

        countdownText.setText("00:" + countdownSeconds);
    }

    public void onPlayClick(View view){
        controlService(true);
    }

    public void controlService(boolean makeItRunning) {
        if (makeItRunning) {
            Intent startIntent = new Intent(this, BrokenScreenService.class);
            startIntent.setAction(ServiceActions.startForegroundAction);
            // Both values are committed synchronously before startService, so they are stored by
            // the time the start intent is sent.
            TimerPreferences.setCountdownSeconds(this, countdownSeconds);
            TimerPreferences.setDigitalBombSelected(this, digitalBombSelected);
            startService(startIntent);
            // The original intent is returned as data; MainActivity only checks the result code.
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            // Stopping also goes through startService, carrying the stop action, rather than
            // through stopService.
            Intent stopIntent = new Intent(this, BrokenScreenService.class);
            stopIntent.setAction(ServiceActions.stopForegroundAction);
            startService(stopIntent);
        }
    }
}
