package com.melverex.om.mani.padme.hum.tibetanos;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Prayer screen. It plays the chanting track the number of times given in the extra "loop" and
 * shows the rounds chanted of the total.
 */
public class PrayActivity extends AppCompatActivity {

    MediaPlayer mChanting;
    TextView mRound;
    int loop, round = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pray);
        mRound = findViewById(R.id.idRound);
        loop = Integer.parseInt(getIntent().getStringExtra("loop"));

        mChanting = MediaPlayer.create(this, getResources().getIdentifier("track_" + getString(R.string.track), "raw", getPackageName()));
        mChanting.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                round++;
                showRound();
                if (round < loop) {
                    mp.start();
                }
            }
        });
        showRound();
        mChanting.start();
    }

    private void showRound() {
        mRound.setText(round + " / " + loop);
    }

    @Override
    public void onBackPressed() {
        mChanting.stop();
        // MainActivity finished itself when Pray was pressed; once it is destroyed it is started again.
        if (MyClass.Global.gbBackButton == 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        mChanting.release();
        super.onDestroy();
    }
}
