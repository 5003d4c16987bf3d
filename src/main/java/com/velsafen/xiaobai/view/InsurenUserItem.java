/*
 * Shows one insured person as a row of name and ID number, and lets the user remove that person
 * with a long press. The long press opens a confirm dialog. Confirming marks the info invalid,
 * hides the row and tells the listener; the other button only closes the dialog. refush redraws
 * the text from the current info, so call it after setInfo.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.InsurenUserInfo;
import com.velsafen.xiaobai.widget.ConfrimDialog;

/**
 * 被保人信息
 * 
 *
 */
public class InsurenUserItem extends LinearLayout {
	
	private View loadView;
	private InsurenUserInfo info;
	private InsurenUserListener listener;
	private ConfrimDialog confirmDialog;
	private Context mContext;

	public InsurenUserItem(Context context,
			InsurenUserInfo info,InsurenUserListener ls) {
		super(context);
		this.info = info;
		this.listener = ls;
		mContext = context;
		loadView = LayoutInflater.from(context).inflate(R.layout.insurance_user_info_layout, null);
		this.setClickable(true);
		TextView typeName = (TextView)loadView.findViewById(R.id.people);
		// Name and ID number are joined by two spaces; String.valueOf turns a null name into the
		// text "null".
		typeName.setText(new StringBuilder(String.valueOf(info.getName())).append("  ").append(info.getIdNum()).toString());
		
		this.setClickable(true);
		this.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				confirmDialog  = new ConfrimDialog(mContext, 
						mContext.getString(R.string.app_name), 
						"保留吧", "确定", "亲，您真的要删除Ta吗？");
			     confirmDialog.addListener(new ConfrimDialog.ConfrimListener() {
						@Override
						public void onRightListener(View v) {
							confirmDialog.dismiss();
							confirmDialog  = null;
							// The row is hidden rather than removed, so its info stays reachable
							// through getInfo with valid set to false.
							info.setValid(false);
							InsurenUserItem.this.setVisibility(View.GONE);
							if(listener != null){
								// The listener is told only on confirm, after the info is already
								// marked invalid.
								listener.canceItem(info);
							}
						}
						@Override
						public void onLeftListener(View v) {
							confirmDialog.dismiss();
							confirmDialog  = null;
						}
				});
				confirmDialog.show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		addView(loadView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	
	/**
	 * 对被保人信息做更改
	 * 
	 *
	 */
	public interface InsurenUserListener{
		void canceItem(InsurenUserInfo info);
	}


	public InsurenUserInfo getInfo() {
		return info;
	}


	public void setInfo(InsurenUserInfo info) {
		this.info = info;
	}
	
	/**
	 * Reads the text from the current info field, so it reflects any object passed to setInfo.
	 */
	public void refush(){
		
	    TextView typeName = (TextView)loadView.findViewById(R.id.people);
	    
		typeName.setText(new StringBuilder(String.valueOf(info.getName())).append("  ").append(info.getIdNum()).toString());
		
	}
	
}
