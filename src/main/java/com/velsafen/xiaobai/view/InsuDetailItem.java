/*
 * Builds one row of a coverage list from the inflated expandable layout: a name, an amount and an
 * optional detail panel. Parent rows show the name in bold with an empty amount and set up no
 * expand handling. Child rows with non-blank detail get a clickable header that toggles the detail
 * panel and its arrow icon. Child rows without detail hide the icon, and their header is not
 * clickable.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;

/**
 * 险种信息的条目
 * 
 *
 */
public class InsuDetailItem extends LinearLayout {
	
	private View loadView;
	private ImageView extendIcon;
	private RelativeLayout sonView;

	public InsuDetailItem(Context context,String name,
			String moeny,String detail,boolean isParent) {
		super(context);
		
		loadView = LayoutInflater.from(context).inflate(R.layout.product_detail_expandable_layout, null);
		
		TextView typeName = (TextView)loadView.findViewById(R.id.tv_protected_item);
		typeName.setText(name);
		
		TextView coll = (TextView)loadView.findViewById(R.id.tv_protected_coss);
			
			
		if(!isParent){
			coll.setText(moeny);
			
			TextView ech = (TextView)loadView.findViewById(R.id.tv_expandable_childr);
			extendIcon = (ImageView)loadView.findViewById(R.id.iv_product_expand_icon);
			
			if(!CommonTools.isNullOrBlank(detail)){
				// Every literal "rn" substring is removed from the detail before it is shown.
				ech.setText(detail.replace("rn",""));
				
				loadView.findViewById(R.id.rl_expandable_father).setClickable(true);
				extendIcon.setVisibility(View.VISIBLE);
				
				sonView = (RelativeLayout)loadView.findViewById(R.id.rl_expandable_child);
				// The header's tag records whether the panel is open. It starts false; each click
				// reads it, switches the arrow icon and the panel visibility to match, then stores
				// the opposite value.
				loadView.findViewById(R.id.rl_expandable_father).setTag(false);
				
				loadView.findViewById(R.id.rl_expandable_father).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isSelected = (Boolean)v.getTag();
						if(isSelected){
							extendIcon.setImageResource(R.drawable.bg_product_icon_down);
							sonView.setVisibility(View.GONE);
						}else{
							extendIcon.setImageResource(R.drawable.bg_product_icon_up);
							sonView.setVisibility(View.VISIBLE);
						}
						v.setTag(!isSelected);
					}
				});
				
				
				
			}else{
				// Without detail text the header stays unclickable, so the panel cannot be opened.
				loadView.findViewById(R.id.rl_expandable_father).setClickable(false);
				extendIcon.setVisibility(View.GONE);
			}
			
		}else{
			// Parent rows draw the name in bold and never look up the icon or the detail views, so
			// extendIcon and sonView stay null for them.
			typeName.getPaint().setFakeBoldText(true);
			coll.setText("");
		}
		
		addView(loadView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

}
