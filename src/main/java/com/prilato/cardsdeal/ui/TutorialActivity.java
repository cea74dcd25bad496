/*
 * Shows an animated GIF tutorial and closes itself after ten seconds or on the first touch of the
 * image, whichever comes first. The timed close and the touch share one Handler, so a touch
 * cancels the pending timer before finishing.
 */
package com.prilato.cardsdeal.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.util.GIFView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TutorialActivity extends AppCompatActivity implements View.OnTouchListener {
	private static Logger log = LoggerFactory.getLogger(TutorialActivity.class);
	/**
	 * Delay in milliseconds before the activity finishes by itself, here 10 seconds.
	 */
	private static int SPLASH_TIME_OUT = 10000;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_layout);

		// 애니메이션 gif 파일 표시
		log.info("GIFView Start");
		GIFView gifImageView = (GIFView) findViewById(R.id.GifImageView);
		gifImageView.setGIFResource(R.drawable.how_to_play);
		gifImageView.setOnTouchListener(this);
		log.info("GIFView End");

		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This method will be executed once the timer is over
				// 액티비티 종료
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		log.info("<====onTouch====>");

		// Drops the pending timed finish so the Runnable does not fire later against an activity
		// already finishing.
		handler.removeCallbacksAndMessages(null);
		finish();

		log.info("<====onTouch finish====>");
		// Returning true consumes the touch, so nothing else handles it.
		return true;
	}
}
