/*
 * Runs a province → city → area → town picker over the server's list endpoints and returns the
 * chosen ids and names through setResult. Each click starts a QueryPostModel request. Its listener
 * parses the result rows into Area beans, tags and sorts them, and swaps the list adapter. The
 * flags isProvince, isArea and isTown record which level is showing and steer the single
 * item-click handler. The inherited param map is reused by every request, so keys put for earlier
 * levels stay in it.
 */
package com.velsafen.xiaobai.choice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.AreaAdapter;
import com.velsafen.xiaobai.adapter.BaseChoiceAdapter;
import com.velsafen.xiaobai.bean.Area;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryPostModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceAreaActivity extends BaseChoiceActivity {
	private List provinceLs = new ArrayList();
	private List cityLs;
	private List areas;
	private List towns;
	private QueryPostModel queryPostModel;
	/**
	 * Position in cityLs of the chosen city; later levels read it again when they build the
	 * result.
	 */
	private int cityIndex;
	/**
	 * Position in areas of the chosen area. It is set only on the path that goes on to towns.
	 */
	private int areaIndex;
	private int areaId;
	/**
	 * Flag pattern for each shown level: provinces have isProvince only; cities have isProvince
	 * and isArea; areas have isTown only; towns have no flag set.
	 */
	private boolean isProvince;
	private boolean isArea;
	private boolean isTown;
	private boolean isGd = false;
	private String provinceName;
	private String range;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getString(R.string.choice_province_title));
		setReturnButton(returnListener);
		range = getIntent().getStringExtra("range");
		// The range and gd extras are put into param only when the caller supplies them.
		if (!CommonTools.isNullOrBlank(range)) {
			param.put("range", range);
		}
		isGd = getIntent().getBooleanExtra("gd", false);
		if (isGd) {
			param.put("isGd", isGd);
		}

		queryPostModel = new QueryPostModel(this, Constants.appUrl + "/app/home/province.do", param, false);
		queryPostModel.addListener(postProvince);
		queryPostModel.start(new HashMap());

		addItemClickListerner();
	}

	OnAsynchDataListener postProvince = new OnAsynchDataListener() {
		@Override
		public void onSuccess(Object arg0) {
			ChoiceAreaActivity.this.showData();
			if (arg0 != null) {
				HashMap response = (HashMap) arg0;
				List<Map<String, Object>> list = (List<Map<String, Object>>) response.get("result");
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						Area area = new Area();
						area.setName((String) item.get("S_PROVNAME"));
						// Ids come as values whose text may have a fraction, so they pass through
						// Double and are cast; "11.0" becomes 11. For a province row the id goes
						// into parentId, which the click handler passes to setCityData.
						double provinceId = Double.valueOf(item.get("N_PROVID").toString());
						area.setParentId((int) provinceId);
						provinceLs.add(area);
					}
					if (provinceLs != null && provinceLs.size() > 0) {
						provinceLs = filledAreaData(provinceLs);
						Collections.sort(provinceLs, pinyinComparator);
						setProvinceData();
					}
				}
			} else {
				ChoiceAreaActivity.this.errorTip();
			}

		}

		@Override
		public void onFail() {
			ChoiceAreaActivity.this.errorTip();
		}
	};

	private void setCityData(int provinceId, final String name) {
		// isProvince is cleared and isArea set before the request, so back returns to provinces
		// while it runs. The response's setCityData() then sets isProvince, giving the city-level
		// flag pair.
		isProvince = false;
		isArea = true;
		isTown = false;
		hideData();
		param.put("provinceId", provinceId);
		provinceName = name;
		setTitle(name);
		queryPostModel = new QueryPostModel(this, Constants.appUrl + "/app/home/cityList.do", param, false);
		queryPostModel.addListener(loadCityListener);
		queryPostModel.start(new HashMap());
	}

	OnAsynchDataListener loadCityListener = new OnAsynchDataListener() {

		public void onSuccess(Object arg0) {
			ChoiceAreaActivity.this.showData();
			if (arg0 != null) {
				HashMap response = (HashMap) arg0;
				List<Map<String, Object>> list = (List<Map<String, Object>>) response.get("result");
				if (list != null && list.size() > 0) {
					cityLs = new ArrayList();
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						Area area = new Area();
						area.setParentName(provinceName);
						area.setName((String) item.get("S_CITYNAME"));
						double provinceId = Double.valueOf(item.get("N_PROVID").toString());
						area.setParentId((int) provinceId);
						double cityId = Double.valueOf(item.get("N_CITYID").toString());
						area.setId((int) cityId);
						// areaCount decides, on click, whether the city opens an area list or is
						// returned directly.
						double areaCount = Double.valueOf(item.get("areaCount").toString());
						area.setAreaCount((int) areaCount);
						cityLs.add(area);
					}
					if (cityLs != null && cityLs.size() > 0) {
						cityLs = filledAreaData(cityLs);
						Collections.sort(cityLs, pinyinComparator);
						setCityData();
					}
				}
			} else {
				ChoiceAreaActivity.this.errorTip();
			}

		}

		@Override
		public void onFail() {
			ChoiceAreaActivity.this.errorTip();
		}
	};

	private void setAreaData(int cityId, final String name) {
		isProvince = false;
		hideData();
		param.put("cityId", cityId);
		provinceName = name;
		setTitle(name);
		queryPostModel = new QueryPostModel(this, Constants.appUrl + "/app/home/areaList.do", param, false);
		queryPostModel.addListener(loadAreaListener);
		queryPostModel.start(new HashMap());
	}

	OnAsynchDataListener loadAreaListener = new OnAsynchDataListener() {

		public void onSuccess(Object arg0) {
			ChoiceAreaActivity.this.showData();
			if (arg0 != null) {
				HashMap response = (HashMap) arg0;
				List<Map<String, Object>> list = (List<Map<String, Object>>) response.get("result");
				if (list != null && list.size() > 0) {
					areas = new ArrayList();
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						Area area = new Area();
						area.setName((String) item.get("areaName"));
						// For area rows, parentId holds the area's own id and areaCount its town
						// count.
						double areaId = Double.valueOf(item.get("id").toString());
						area.setParentId((int) areaId);
						double townCount = Double.valueOf(item.get("townCount").toString());
						area.setAreaCount((int) townCount);
						areas.add(area);
					}
					if (areas != null && areas.size() > 0) {
						areas = filledAreaData(areas);
						Collections.sort(areas, pinyinComparator);
						setAreaData();
					}
				}
			} else {
				ChoiceAreaActivity.this.errorTip();
			}

		}

		@Override
		public void onFail() {
			ChoiceAreaActivity.this.errorTip();
		}
	};

	private void setTownData(int areaId, final String name) {
		isProvince = false;
		hideData();
		param.put("areaId", areaId);
		provinceName = name;
		setTitle(name);
		queryPostModel = new QueryPostModel(this, Constants.appUrl + "/app/home/townList.do", param, false);
		queryPostModel.addListener(loadTownListener);
		queryPostModel.start(new HashMap());
	}

	OnAsynchDataListener loadTownListener = new OnAsynchDataListener() {
		public void onSuccess(Object arg0) {
			ChoiceAreaActivity.this.showData();
			if (arg0 != null) {
				HashMap response = (HashMap) arg0;
				List<Map<String, Object>> list = (List<Map<String, Object>>) response.get("result");
				if (list != null && list.size() > 0) {
					towns = new ArrayList();
					// Cities in 广东 get an extra HTML row meaning the whole area. Its id is areaId,
					// saved when the area was clicked, and it has no towns; it is tagged and
					// sorted with the real towns.
					if ("广东".equals(((Area) cityLs.get(cityIndex)).getParentName())) {
						Area area = new Area();
						area.setName("<html><head></head><body>" + "全区" + "(<font color=\"#ff6503\">"
								+ "若不清楚房屋所在的镇/街道，请选此项" + "</font>)</body></html>");
						area.setParentId(areaId);
						area.setAreaCount(0);
						towns.add(area);
					}
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						Area area = new Area();
						area.setName((String) item.get("areaName"));
						double townId = Double.valueOf(item.get("id").toString());
						area.setParentId((int) townId);
						towns.add(area);
					}
					if (towns != null && towns.size() > 0) {
						towns = filledAreaData(towns);
						Collections.sort(towns, pinyinComparator);
						setTownData();
					}
				}
			} else {
				ChoiceAreaActivity.this.errorTip();
			}
		}

		@Override
		public void onFail() {
			ChoiceAreaActivity.this.errorTip();
		}
	};

	private void addItemClickListerner() {
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cities also have isProvince set, so !isArea keeps city clicks out of this
				// branch.
				if (isProvince && !isArea) {
					Area province = (Area) provinceLs.get(position);
					provinceName = province.getName();
					setCityData(province.getParentId(), province.getName());
				} else if (isArea) {
					Area city = (Area) cityLs.get(position);
					cityIndex = position;
					// A city with no areas ends the pick, and only the province and city are
					// returned.
					if (city.getAreaCount() > 0) {
						setAreaData(city.getId(), city.getName());
					} else {
						Intent it = new Intent();
						it.putExtra("provinceId", city.getParentId());
						it.putExtra("provinceName", city.getParentName());
						it.putExtra("cityId", city.getId());
						it.putExtra("cityName", city.getName());
						setResult(RESULT_OK, it);
						finish();
					}

				} else if (isTown) {
					// Area level: a non-blank "use" extra asks for a town as well; without it,
					// province, city and area are returned.
					Area town = (Area) areas.get(position);
					areaId = town.getParentId();
					if (!CommonTools.isNullOrBlank(getIntent().getStringExtra("use"))) {
						areaIndex = position;
						// An area whose town count is 0 is neither opened nor returned.
						if (town.getAreaCount() > 0) {
							setTownData(town.getParentId(), town.getName());
						}
					} else {
						Area city = (Area) cityLs.get(cityIndex);
						Intent it = new Intent();
						it.putExtra("provinceId", city.getParentId());
						it.putExtra("provinceName", city.getParentName());
						it.putExtra("cityId", city.getId());
						it.putExtra("cityName", city.getName());

						Area area = (Area) areas.get(position);
						it.putExtra("areaId", area.getParentId());
						it.putExtra("areaName", area.getName());
						setResult(RESULT_OK, it);
						finish();
					}

				} else {
					// Town level, with all flags false: the result is built from cityIndex,
					// areaIndex and the clicked town, and the 广东 HTML row is reported as plain 全区.
					Area city = (Area) cityLs.get(cityIndex);
					Intent it = new Intent();
					it.putExtra("provinceId", city.getParentId());
					it.putExtra("provinceName", city.getParentName());
					it.putExtra("cityId", city.getId());
					it.putExtra("cityName", city.getName());

					Area area = (Area) areas.get(areaIndex);
					it.putExtra("areaId", area.getParentId());
					it.putExtra("areaName", area.getName());

					Area town = (Area) towns.get(position);
					it.putExtra("townId", town.getParentId());
					if (town.getName().indexOf("全区") > -1) {
						it.putExtra("townName", "全区");
					} else {
						it.putExtra("townName", town.getName());
					}

					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
	}

	/**
	 * 按拼音首字母填充排序字母
	 * 
	 * @param result
	 * @return
	 */
	public List<Area> filledAreaData(List<Area> result) {
		// Same rule as filledData, typed for Area. Sort letters are set in place on each Area and
		// the same objects are returned in a new list.
		List<Area> mSortList = new ArrayList<Area>();

		for (Area info : result) {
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

	public View.OnClickListener returnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back goes straight to the province list from any deeper level and finishes only when
			// provinces are showing. Before the first response all flags are false, so back shows
			// provinceLs as loaded so far.
			if (!isProvince || isArea) {
				setProvinceData();
			} else {
				finish();
			}

		}
	};

	protected void setProvinceData() {
		isProvince = true;
		isArea = false;
		isTown = false;
		setTitle(getString(R.string.choice_province_title));
		// Only this level assigns the inherited adapter field used by the side-bar letter lookup;
		// the other levels set their AreaAdapter on the list alone.
		adapter = new BaseChoiceAdapter(this, provinceLs);
		sortListView.setAdapter(adapter);
	}

	protected void setCityData() {
		isProvince = true;
		setTitle(getString(R.string.choice_city_title));
		sortListView.setAdapter(new AreaAdapter(this, cityLs));
	}

	protected void setAreaData() {
		isArea = false;
		isTown = true;
		setTitle(getString(R.string.choice_area_title));
		sortListView.setAdapter(new AreaAdapter(this, areas));
	}

	protected void setTownData() {
		// isProvince and isArea are already false here, so clearing isTown leaves no flag set,
		// which the click handler treats as the town level.
		isTown = false;
		setTitle(getString(R.string.choice_town_title));
		sortListView.setAdapter(new AreaAdapter(this, towns));
	}
}
