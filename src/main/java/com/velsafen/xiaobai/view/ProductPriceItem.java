/*
 * Shows one key/value row: the constructor inflates a row layout, fills its key and value text
 * views, and adds the row as the only child.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsafen.xiaobai.R;

public class ProductPriceItem extends  LinearLayout {
	private View productView;
	public ProductPriceItem(Context context,String pkey, String value) {
		super(context);	
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root the layout's own root params are dropped, so the MATCH_PARENT params
		// passed to addView apply.
		productView = inflater.inflate(R.layout.product_form_detail_item,null);
		
		TextView keys = (TextView) productView.findViewById(R.id.tv_form_detail_key);
		keys.setText(pkey);
		
		TextView values = (TextView) productView.findViewById(R.id.tv_form_detail_value);
		values.setText(value);
		addView(productView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	
	}

}
