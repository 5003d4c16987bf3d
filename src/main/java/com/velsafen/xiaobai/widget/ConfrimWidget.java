/*
 * An Activity shown as a confirm box that reads title, rightTx, leftTx and content from its
 * launching Intent. It fills the views of confirm_dialog_item4 the same way ConfrimDialog does,
 * hiding a button and the divider when its label is blank. On creation it calls
 * XiaoBao.dissConfirm(), stores itself in the static XiaoBao.confrimWiget, and adopts
 * XiaoBao.listener when that is set. The back key finishes it, and every key press is reported as
 * handled.
 */
package com.velsafen.xiaobai.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.util.XiaoBao;

public class ConfrimWidget extends Activity{
	private TextView rightBtn;
	private TextView leftBtn;
	private TextView titleTV;
	private TextView contextTV;
	private ImageView dviImg;
	private ConfrimListener listener;
	private String rightTx;
	private String leftTx;
	private String contentTx;
	private String titleTx;
	public void setListener(ConfrimListener ls) {
		this.listener = ls;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.confirm_dialog_item4);
		// Order matters here: while dissConfirm runs, XiaoBao.confrimWiget still holds its earlier
		// value, not this Activity.
		XiaoBao.dissConfirm();		
		XiaoBao.confrimWiget = this;
		// When XiaoBao.listener is null, any listener already given through setListener is kept;
		// otherwise the static one replaces it.
		if(XiaoBao.listener !=null)
			this.listener = XiaoBao.listener;
		// The extra keys must match those the launching code puts in the Intent. Content is set as
		// plain text and is never parsed as HTML here.
		titleTx = this.getIntent().getStringExtra("title");
		rightTx = this.getIntent().getStringExtra("rightTx");
		leftTx = this.getIntent().getStringExtra("leftTx");
		contentTx = this.getIntent().getStringExtra("content");
		titleTV = (TextView) this.findViewById(R.id.confirm_dialog_title_tv);
		titleTV.getPaint().setFakeBoldText(true);
		rightBtn = (TextView) this.findViewById(R.id.confirm_dialog_btn1);
		leftBtn = (TextView) this.findViewById(R.id.confirm_dialog_btn2);
		contextTV = (TextView) this.findViewById(R.id.confirm_dialog_context_tv);
		dviImg = (ImageView) this.findViewById(R.id.mm_foot_alert_btn_divider);

		if (!CommonTools.isNullOrBlank(titleTx)) {
			titleTV.setText(titleTx);
		}

		if (!CommonTools.isNullOrBlank(rightTx)) {
			rightBtn.setText(rightTx);
		} else {
			rightBtn.setVisibility(View.GONE);
			dviImg.setVisibility(View.GONE);
		}

		if (!CommonTools.isNullOrBlank(leftTx)) {
			leftBtn.setText(leftTx);
		} else {
			leftBtn.setVisibility(View.GONE);
			dviImg.setVisibility(View.GONE);
		}

		if (!CommonTools.isNullOrBlank(contentTx)) {
			contextTV.setText(contentTx);
		}

		leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listener != null)
					listener.onLeftListener(v);
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (listener != null)
					listener.onRightListener(arg0);
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the Activity. Every other key is swallowed as well, because true is
		// returned regardless of keyCode.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			  this.finish(); 
		}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Below SDK 11, a touch-down outside the window returns false without calling the
		// superclass; every other event goes to Activity.onTouchEvent.
		if(XiaoBao.getAndroidSDKVersion()<11 && event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this,event)){
			return false;
		}
	    return super.onTouchEvent(event);
	}
	/**
	* 判断当前用户的点击是否超出应用程序边界
	* */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
	// Coordinates are relative to the window, and a touch counts as outside only when it lies more
	// than the scaled slop beyond an edge. For example, with slop 16 and width 480, x = 497 is
	// outside but x = 490 is not.
	final int x = (int) event.getX();
	final int y = (int) event.getY();
	final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	final View decorView = context.getWindow().getDecorView();
	return (x < -slop) || (y < -slop)|| (x > (decorView.getWidth()+slop)) ||(y > (decorView.getHeight()+slop));
	}
	/**
	 * This is a distinct type from ConfrimDialog.ConfrimListener, so an implementation of one
	 * cannot be passed where the other is expected.
	 */
	public interface ConfrimListener {
		void onRightListener(View view);

		void onLeftListener(View view);
	}

}
