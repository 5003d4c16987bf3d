/*
 * Shows a full-screen advert image named by the "img" extra and closes itself after a short delay,
 * or opens WapActivity with the "url" extra when the image is tapped. onCreate posts a runnable
 * that runs at 1000 ms and again 100 ms later; the second run starts a Timer whose task fires
 * after delay (1500 ms), so with no tap the activity finishes at about 2600 ms. A tap sets flag,
 * clears pending handler work and restarts the timer with a 100 ms delay, and the task then starts
 * WapActivity before finishing. The image ignores taps for its first second.
 */
package com.velsafen.xiaobai.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementChartActivity extends Activity implements
		View.OnClickListener {
	private ImageView firstImage = null;
	/**
	 * Counts runs of the startup runnable: run 0 reposts it after 100 ms, and run 1 starts the
	 * timer and removes it.
	 */
	private int runCount = 0;
	final Handler handler = new Handler();
	private Boolean flag = false;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Shortened to 100 in startTimer once flag is set by a tap.
	 */
	private long delay = 1500;
	private HomeSyncImageLoader imageLoader;
	private Animation inAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad_main);
		firstImage = (ImageView) findViewById(R.id.first_img);
		getHttpBitmap(getIntent().getStringExtra("img"));
		firstImage.setOnClickListener(this);
		adCanClick();
		runCount = 0;
		Runnable runnable = new Runnable() {
			public void run() {
				if (runCount == 1) {
					startTimer();
					handler.removeCallbacks(this);
				}
				if (runCount == 0)
					handler.postDelayed(this, 100);
				runCount++;
			}
		};
		handler.postDelayed(runnable, 1000);
	}

	public Bitmap getHttpBitmap(String url) {
		
		// The current time in milliseconds, cut to int, serves as both the load id and the tag for
		// the async load.
		int times = (int) new Date().getTime();
		boolean is = HomeSyncImageLoader.isExitImageFile(url, this,
				Constants.wxbPicFile, true);
		// A cached file is shown right away, taken first from the soft-reference cache and
		// otherwise read from disk and cached; the async load and download below run either way.
		if (is) {
			Drawable drawable = null;
			if (HomeSyncImageLoader.imageCache.containsKey(url)) {
				SoftReference<Drawable> softReference = HomeSyncImageLoader.imageCache
						.get(url);
				drawable = softReference.get();
			}
			if (drawable == null) {
				drawable = HomeSyncImageLoader.getLocalImage(url, this,
						Constants.wxbPicFile, true);
				HomeSyncImageLoader.imageCache.put(url,
						new SoftReference<Drawable>(drawable));
			}
			if (drawable != null) {
				firstImage.setImageDrawable(drawable);
			}

		}

		imageLoader = new HomeSyncImageLoader(this,true);
		imageLoader.loadImage(times, url, String.valueOf(times),
				imageLoadListener, true);
		HomeSyncImageLoader.downloadImage(url, Constants.wxbPicFile, null ,this,true);

		return null;
	}

	HomeSyncImageLoader.OnImageLoadListener imageLoadListener = new HomeSyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			ImageView img = firstImage;
			if (img != null && drawable != null) {
				firstImage.setImageDrawable(drawable);

			}
		}

		@Override
		public void onError(Integer t) {
			LogUtil.Log("" + t);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.first_img:
			flag = true;
			handler.removeCallbacksAndMessages(null);
			// stopTimer also calls finish, so after a tap the activity is already finishing while
			// the new 100 ms task opens WapActivity.
			stopTimer();
			startTimer();
			break;

		default:
			break;
		}
	}

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// With flag unset the task only stops the timer, which finishes the activity.
					if (flag) {
						Intent intent = new Intent(
								AdvertisementChartActivity.this,
								WapActivity.class)
								.putExtra("url", getIntent().getStringExtra(
										"url"));

						AdvertisementChartActivity.this.startActivity(intent);
						stopTimer();
					} else {
						stopTimer();
					}
				}
			};
		}

		if (flag) {
			delay = 100;
		}


		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, delay);
		}

	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		this.finish();
	}

	private void adCanClick() {
		// Taps are ignored until a separate timer restores clickability after 1000 ms.
		firstImage.setClickable(false);
		new Timer().schedule(new TimerTask() {
			public void run() {
				firstImage.setClickable(true);
			}
		}, 1000);
	}

}
