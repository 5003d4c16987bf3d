package com.velsafen.xiaobai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.velsafen.xiaobai.ui.ChouMoneyActivity;

/**
 * 抽奖转盘的指针：startBegin后匀速转动；抽奖结果返回（loadFinish）并给出停止角度
 * （setStopRoter，从正上方顺时针的度数）后减速停在该角度，然后回调onFinishLottery。
 * 转动在后台线程中进行，回调也在该线程中。
 * ChouMoneyActivity又实现了本类的LotteryListener，本类若直接实现ChouMoneyActivity.onLoadDataListener
 * 会成为循环继承，所以由getLoadDataListener给出监听对象。
 */
public class Circleview extends View {

	/** 每帧最大转动角度 */
	private static final int MAX_SPEED = 20;
	/** 每帧间隔（毫秒） */
	private static final int FRAME_TIME = 20;

	private int screenWidth;
	private volatile int rotate_degree = 0;
	private volatile boolean isRunning = false;
	private volatile boolean isLoadFinish = false;
	/** 停止的角度，-1为还没有结果 */
	private volatile int stopDegree = -1;
	private LotteryListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public Circleview(Context context, int screenWidth) {
		super(context);
		this.screenWidth = screenWidth;
		paint.setColor(Color.parseColor("#e8412c"));
	}

	public void setListener(LotteryListener listener) {
		this.listener = listener;
	}

	public void setRotate_degree(int rotate_degree) {
		this.rotate_degree = rotate_degree;
		postInvalidate();
	}

	/** 开始转动 */
	public void startBegin() {
		isLoadFinish = false;
		stopDegree = -1;
		isRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				circle();
			}
		}).start();
	}

	/** 立即停止，不回调 */
	public void stopCircle() {
		isRunning = false;
	}

	/** 停在roter度（从正上方顺时针） */
	public void setStopRoter(int roter) {
		stopDegree = ((roter % 360) + 360) % 360;
	}

	/** 为true时立即停止（如请求失败），不回调 */
	public void setStopRoter(boolean stop) {
		if (stop) {
			isRunning = false;
		}
	}

	/** 抽奖结果已返回的监听 */
	private ChouMoneyActivity.onLoadDataListener loadDataListener = new ChouMoneyActivity.onLoadDataListener() {
		@Override
		public void loadFinish() {
			isLoadFinish = true;
		}
	};

	public ChouMoneyActivity.onLoadDataListener getLoadDataListener() {
		return loadDataListener;
	}

	private void circle() {
		int remaining = -1;
		while (isRunning) {
			if (isLoadFinish && stopDegree >= 0) {
				// 至少再转一圈，边转边减速，正好停在目标角度
				if (remaining < 0) {
					remaining = (stopDegree - rotate_degree + 360) % 360 + 360;
				}
				int step = Math.min(Math.max(1, Math.min(MAX_SPEED, remaining / 12)), remaining);
				rotate_degree = (rotate_degree + step) % 360;
				remaining -= step;
				if (remaining == 0) {
					isRunning = false;
					postInvalidate();
					if (listener != null) {
						listener.onFinishLottery();
					}
					return;
				}
			} else {
				rotate_degree = (rotate_degree + MAX_SPEED) % 360;
			}
			postInvalidate();
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 指针长度取屏幕宽度的1/4，且不超出本View
		float len = Math.min(screenWidth / 4f, Math.min(cx, cy));
		float base = len / 6f;
		canvas.save();
		canvas.rotate(rotate_degree, cx, cy);
		path.reset();
		path.moveTo(cx, cy - len);
		path.lineTo(cx - base, cy);
		path.lineTo(cx + base, cy);
		path.close();
		canvas.drawPath(path, paint);
		canvas.drawCircle(cx, cy, base * 1.5f, paint);
		canvas.restore();
	}

	/**
	 * 转动停止（停在结果角度）的回调
	 */
	public interface LotteryListener {
		public void onFinishLottery();
	}
}
