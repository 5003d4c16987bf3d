/*
 * Base screen for alphabetical pick lists: a loading panel, a list and a letter side bar from one
 * layout. Subclasses fetch their data, tag each item with filledData or an equivalent, sort it
 * with pinyinComparator, assign adapter and call showData. Touching a letter on the side bar then
 * scrolls the list to the first row with that letter.
 */
package com.velsafen.xiaobai.choice;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.framework.util.view.CharacterParser;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.BaseChoiceAdapter;
import com.velsafen.xiaobai.bean.BaseBean;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.util.BasePinYinComparator;
import com.velsafen.xiaobai.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class BaseChoiceActivity extends OldBaseActivity {
	protected ListView sortListView;
	protected SideBar sideBar;
	protected TextView dialog;
	protected BaseChoiceAdapter adapter;
	protected CharacterParser characterParser;
	protected BasePinYinComparator pinyinComparator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_list_layout);
		// initViews looks up the side bar, dialog and list in the layout, so it must run after
		// setContentView.
		initViews();
		
		setReturnButton();
	}
	
	/**
	 * Swaps the loading panel for the content; hideData does the reverse while a request is
	 * running.
	 */
	protected void showData(){
		findViewById(R.id.loadcontro).setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.VISIBLE);
	}
	
	protected void hideData(){
		findViewById(R.id.loadcontro).setVisibility(View.VISIBLE);
		findViewById(R.id.content).setVisibility(View.GONE);
	}
	
	protected void initViews() {
		
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new BasePinYinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				try{
					// adapter is null until a subclass assigns it, so an early touch throws here
					// and the exception is caught. A position of -1 means no row has that letter.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}catch(Exception e){}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
	}
	
	protected List<BaseBean> filledData(List<BaseBean> result) {
		// Sets each bean's sort letter in place and returns a new list of the same objects. For
		// example, pinyin starting with 'b' gives 'B', and any first character outside A–Z gives
		// '#'.
		List<BaseBean> mSortList = new ArrayList<BaseBean>();

		for (BaseBean info : result) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(info.getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				info.setSortLetters(sortString.toUpperCase());
			} else {
				info.setSortLetters("#");
			}

			mSortList.add(info);
		}
		return mSortList;

	}
}
