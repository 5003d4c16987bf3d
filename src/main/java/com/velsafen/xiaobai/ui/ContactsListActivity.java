package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.WArrayList;
import com.android.framework.util.view.CharacterParser;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.ContractAdapter;
import com.velsafen.xiaobai.bean.ContractInfo;
import com.velsafen.xiaobai.db.ContractDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.CommonServer;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.ContractListParam;
import com.velsafen.xiaobai.param.ContractParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.util.BasePinYinComparator;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 我的客户列表：从服务器取常用联系人存入本地库，按拼音排序显示；点一个客户打开修改客户页
 */
public class ContactsListActivity extends OldBaseActivity implements LoadingView.LoadingListener {

	private static final int EDIT_RESULT = 10030;

	private List<ContractInfo> result;
	private LoadingView loadingWidget;
	private ContractAdapter adapter;
	private ListView sortListView;
	private ContractDBServer db;
	private HashMap<Integer, Integer> idTypeMap = new HashMap<Integer, Integer>();
	private String idTypeArray[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new ContractDBServer(this);
		setContentView(R.layout.contacts_list_layout);
		loadingWidget = (LoadingView) findViewById(R.id.loadcontro);
		loadingWidget.setListener(this);
		setTitle("我的客户");
		setReturnButton();
		initViews();
		// 先取证件类型，再取客户
		new CommonServer(this, loadCommonListener);
	}

	private void initIdType() {
		ArrayList<HashMap<String, Object>> idTypeList = db.find("credentialsType", null, null, null);
		if (idTypeList != null && idTypeList.size() > 0) {
			idTypeArray = new String[idTypeList.size()];
			for (int i = 0; i < idTypeList.size(); i++) {
				idTypeArray[i] = (String) idTypeList.get(i).get("name");
				idTypeMap.put(Integer.valueOf("" + idTypeList.get(i).get("id")), i);
			}
		}
	}

	private OnAsynchUpdateListener loadCommonListener = new OnAsynchUpdateListener() {

		@Override
		public void onProgressUpdate(boolean isOk, @SuppressWarnings("rawtypes") WArrayList results) {
			if (isOk) {
				initIdType();
				onRefush(null);
			} else {
				errorTip();
			}
		}
	};

	private OnAsynchDataListener initListener = new OnAsynchDataListener() {

		@Override
		public void onSuccess(Object resultModel) {
			ContractListParam param = (ContractListParam) resultModel;
			if (param != null && param.getResult() != null) {
				db.deleteLocalLinkMan(Constants.userId + "");
				for (ContractParam cp : param.getResult()) {
					Integer idType = idTypeMap.get(cp.getIdCardTypeId());
					if (idType != null) {
						cp.idType = idType;
						cp.IdTypeName = idTypeArray[idType];
						db.addContract(cp);
					}
				}
			}
			showData(R.id.content);
			refushData();
		}

		@Override
		public void onFail() {
			showData(R.id.content);
			refushData();
		}
	};

	private void initViews() {
		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ContactsListActivity.this, AddContactsActivity.class);
				intent.putExtra("id", result.get(position).getId() + "");
				startActivityForResult(intent, EDIT_RESULT);
			}
		});
	}

	/** 从本地库按拼音排序显示 */
	private void refushData() {
		result = Constants.user != null ? db.queryAllContractInfo() : null;
		if (result == null) {
			result = new ArrayList<ContractInfo>();
		}
		CharacterParser characterParser = CharacterParser.getInstance();
		for (ContractInfo r : result) {
			String sortString = characterParser.getSelling(r.getName()).substring(0, 1).toUpperCase();
			r.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
		}
		Collections.sort(result, new BasePinYinComparator());
		adapter = new ContractAdapter(this, result, false, false);
		sortListView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改、删除都在服务器上，回来后重新取
		onRefush(null);
	}

	@Override
	public void onRefush(View v) {
		if (Constants.user == null) {
			showData(R.id.content);
			refushData();
			return;
		}
		loadingWidget.onLoad(null);
		hideData(R.id.content);
		param.put("userId", Constants.userId);
		new QueryGetModel(initListener, this, Constants.appUrl + "/app/linkman/linkList.do",
				param, false).start(new ContractListParam());
	}
}
