/*
 * Builds one titled filter group: a SearchButton for each SearchParam value inside a
 * SearchLineItem, with the chosen value ids kept in the caller's paramMap under "pkValue" as an
 * id-to-id map. Every option click goes through listener, which updates that map and then hands
 * paramMap to the GotoSearchListener set by addSearchListener. In multi-select mode only seven
 * options show at first, followed by a more button that reveals the rest.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.param.SearchParam;
import com.velsafen.xiaobai.param.ValueParam;

import java.util.HashMap;
import java.util.List;

public class SearchItem extends  LinearLayout {
	private Context mContext;
	private View splitEname;
	SearchLineItem parentItem;
	SearchButton sMoreButton;
	private boolean isCanManCheck=false;
	int moreIndex = 99999;
	private List<ValueParam> resList;
	public interface GotoSearchListener {
		public void onSearch(HashMap<String, Object> paramsMap);
	}
    /**
     * Shared with the caller; changes to its "pkValue" map are what the search callback receives.
     */
    HashMap<String,Object> paramMap;
    private GotoSearchListener searchListener;
    
	public SearchItem(Context context) {
		super(context);	
		mContext = context;
	}
	
	/**
	 * Starts empty and is swapped for the map already under "pkValue", or stored there if none
	 * exists, so the group and the caller edit the same map.
	 */
	private HashMap<Integer,Integer> values = new HashMap<Integer, Integer>();
	
	private SearchItemClickListener listener = new SearchItemClickListener() {
		
		@Override
		public void itemClick(int vv,TextView v) {
			
			// 20000 is the index given to the "more" button
			if(vv==20000){
				// lenth is read before the more button is removed, so the loop below runs one
				// index past the remaining children, where getChildAt returns null and only the
				// else branch runs.
				SearchButton sButton = (SearchButton)parentItem.findViewWithTag("searchMore");
				int lenth = parentItem.getChildCount();
				if(sButton!=null&&sButton.getName().equals("更多")){
					sMoreButton.setVisibility(View.GONE);
					sMoreButton.setSelected(false);
					parentItem.removeView(sMoreButton);
					
					for(int i=0;i<lenth;i++){
						SearchButton sButton1 = (SearchButton)parentItem.getChildAt(i);
						if(sButton1!=null&&!sButton1.getName().equals("更多")){
							sButton1.setVisibility(View.VISIBLE);
						}else{
							sMoreButton.setSelected(false);
						}
					}
					// Expanding the list returns without notifying searchListener.
					return;
				}
			}else{
				SearchButton button = (SearchButton)parentItem.findViewWithTag("searchBtn"+vv);
			}
				
			
			if(resList!=null&&resList.size()>0){
				for(int i=0;i<resList.size();i++){
					// Only the clicked index, when it has just become selected, adds its id; every
					// other index, including the clicked one after a deselect, takes the else
					// branch.
					if(v.isSelected()&&i==vv){
						LogUtil.Log("select index:"+i);
						v.setTextColor(mContext.getResources().getColor(R.color.white));
						HashMap<Integer,Integer> pkValues = (HashMap<Integer, Integer>) paramMap.get("pkValue");
						if(pkValues!=null){
							values = pkValues;
						}else{
							paramMap.put("pkValue", values);
						}
						values.put(resList.get(i).getId(), resList.get(i).getId());
						
						
					}else{
						HashMap<Integer,Integer> pkValues = (HashMap<Integer, Integer>) paramMap.get("pkValue");
						if(pkValues!=null){
							values = pkValues;
						}else{
							paramMap.put("pkValue", values);
						}
						
						SearchButton sButton = (SearchButton)parentItem.findViewWithTag("searchBtn"+i);
						// Single-select: every other option is deselected and its id removed, so
						// only the clicked value's id survives from this group.
						if(!isCanManCheck){
							if(sButton!=null){
								sButton.setSelected(false);
								values.remove(resList.get(i).getId());
							}
						}else{
							if(sButton.isGetSelected()){
								LogUtil.Log("select11 index:"+i);
								values.put(resList.get(i).getId(), resList.get(i).getId());
							}else{
								values.remove(resList.get(i).getId());
							}
						}
					}
					
				}
			}
			if(searchListener!=null){
				searchListener.onSearch(paramMap);
			}
		}
	};
	
	public SearchItem(Context context,
			SearchParam param,HashMap<String,Object> paramMap,boolean isShowSplit,boolean isCanMany) {
		super(context);	
		mContext = context;
		this.paramMap = paramMap;
		isCanManCheck = isCanMany;
		LayoutInflater inflater = LayoutInflater.from(context);
		View loadView = inflater.inflate(R.layout.search_item, null);
		TextView title = (TextView) loadView.findViewById(R.id.titleId);
		title.setText(param.getName());
		resList = param.getValues();
		splitEname = loadView.findViewById(R.id.splitEname);
		parentItem = (SearchLineItem)loadView.findViewById(R.id.share_item);
		if(isShowSplit){
			splitEname.setVisibility(View.VISIBLE);
		}
		
		if(resList!=null&&resList.size()>0){
			int i = 0 ;
			HashMap<Integer,Integer> pkValues = (HashMap<Integer, Integer>) paramMap.get("pkValue");
			for (ValueParam valueParam : resList) {
				
				// Each button gets its list position as its index, which the click handler
				// compares against resList positions.
				final SearchButton sButton = new SearchButton(context, valueParam, i,listener);
				sButton.setTag("searchBtn"+i);
				if(pkValues!=null&&pkValues.get(valueParam.getId())!=null){
					sButton.setSelected(true);
					
				}
				parentItem.addView(sButton,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				i++;
				
				// i is already incremented, so options from the eighth on start hidden; for
				// example, with 10 values, indexes 0 to 6 show, the more button follows, and 7 to
				// 9 stay hidden until it is clicked.
				if(isCanMany&&i>7){
					sButton.setVisibility(View.GONE);
				}
				
				if(isCanMany&&i==7&&resList.size()>7){
					ValueParam vp = new ValueParam();
					vp.setName("更多");
					sMoreButton = new SearchButton(context, vp, 20000,listener);
					sMoreButton.setTag("searchMore");
					parentItem.addView(sMoreButton,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}
			}
		}
		addView(loadView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}
	
	public void addSearchListener(GotoSearchListener sListener) {
		searchListener = sListener;
	}

	public interface SearchItemClickListener{
		public void itemClick(int v,TextView tv);
	}
	
}
