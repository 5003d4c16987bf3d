/*
 * Loads the bank list from the server, tags each bank with a pinyin sort letter, sorts the list
 * and shows it in the inherited alphabetical list. Tapping a row returns that bank's id and name
 * to the caller as BankTypeId and BankTypeName.
 */
package com.velsafen.xiaobai.choice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.framework.inter.OnAsynchDataListener;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.BaseChoiceAdapter;
import com.velsafen.xiaobai.bean.BaseBean;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceBankActivity extends BaseChoiceActivity {
	private QueryPostModel queryPostModel;
	/**
	 * Holds banks despite its name. It becomes the sorted list given to the adapter, so click
	 * positions index it directly.
	 */
	private List<BaseBean> provinceLs = new ArrayList<BaseBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getString(R.string.choice_bank_title));
		this.setReturnButton();
		queryPostModel = new QueryPostModel(this, Constants.appUrl + "/app/home/bankList.do", param, false);
		queryPostModel.addListener(loadProvinceListener);
		queryPostModel.start(new HashMap());

		addItemClickListener();
	}

	OnAsynchDataListener loadProvinceListener = new OnAsynchDataListener() {
		@Override
		public void onSuccess(Object arg0) {
			// Content is shown before the checks, so an empty result leaves an empty list visible
			// rather than the loading panel.
			ChoiceBankActivity.this.showData();
			if (arg0 != null) {
				HashMap response = (HashMap) arg0;
				List<Map<String, Object>> list = (List<Map<String, Object>>) response.get("result");
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						BaseBean bank = new BaseBean();
						// The id's text may carry a fraction such as "5.0", so it goes through
						// Double and is then cast to int.
						double bankId = Double.valueOf(item.get("id").toString());
						bank.setId((int) bankId);
						// Concatenating with "" turns a missing fullName into the text "null"
						// rather than a null name.
						bank.setName(item.get("fullName") + "");
						provinceLs.add(bank);
					}
					if (provinceLs != null && provinceLs.size() > 0) {
						provinceLs = filledData(provinceLs);
						Collections.sort(provinceLs, pinyinComparator);
						setBankData();
					}
				}
			} else {
				ChoiceBankActivity.this.errorTip();
			}

		}

		@Override
		public void onFail() {
			ChoiceBankActivity.this.errorTip();
		}
	};

	private void addItemClickListener() {
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseBean area = provinceLs.get(position);
				Intent it = new Intent();
				it.putExtra("BankTypeId", area.getId());
				it.putExtra("BankTypeName", area.getName());
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	protected void setBankData() {
		showData();
		// Assigning the inherited adapter field lets the side bar jump to letters in this list.
		adapter = new BaseChoiceAdapter(this, provinceLs);
		sortListView.setAdapter(adapter);
	}
}
