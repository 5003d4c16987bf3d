/*
 * Shows the signed-in user's contacts in a list sorted by the first letter of each name's pinyin,
 * with a side letter bar for jumping, and hands the chosen contact back through the shared
 * Constants.vInfo plus a result code. onCreate reads the mode extras, loads stored contacts and
 * starts CommonServer, whose listener builds the credential-type tables and then either fetches
 * the list from the server or shows the screen at once. A server reply replaces the stored
 * contacts and fills result, while a failed fetch falls back to the database. initViews must run
 * after result is set, because the click handlers index into result and the adapter is built from
 * it.
 */
package com.velsafen.xiaobai.choice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.util.WArrayList;
import com.android.framework.util.view.CharacterParser;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.ContractAdapter;
import com.velsafen.xiaobai.bean.ContractInfo;
import com.velsafen.xiaobai.bean.InsurenUserInfo;
import com.velsafen.xiaobai.db.ContractDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.CommonServer;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.ContractListParam;
import com.velsafen.xiaobai.param.ContractParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.util.BasePinYinComparator;
import com.velsafen.xiaobai.view.LeftTopBarButton;
import com.velsafen.xiaobai.view.LoadingView;
import com.velsafen.xiaobai.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 通讯录列表界面
 */
public class ChoiceContactsActivity extends OldBaseActivity implements LoadingView.LoadingListener {

    /**
     * Result codes given to setResult; manysuccess is also sent by the return button and the back
     * key, so the caller receives it even when nothing was picked.
     */
    public static int manysuccess = 10010;
    public static int onesuccess = 10020;

    /**
     * Mode from the "ismanycheck" extra, default true: true appends a tapped contact to vInfo's
     * user list, false copies it into vInfo's own fields.
     */
    private boolean isManyCheck = true;
    private int SUCCESS = 100001;

    private CharacterParser characterParser;
    /**
     * Backing list for the ListView; click handlers use the list position as an index here, so it
     * must be the same sorted list the adapter was built from.
     */
    private List<ContractInfo> result;
    private LoadingView loadingWidget;
    private ContractAdapter adapter;

    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;
    private BasePinYinComparator pinyinComparator;
    private ContractDBServer db;
    private QueryGetModel baseService;

    /**
     * Rows of the credentialsType table; idTypeArray holds each row's name and idTypeIdArray its
     * id at the same index.
     */
    private ArrayList<HashMap<String, Object>> idTypeList;
    private String idTypeArray [];
    private int idTypeIdArray [];
    
    private int isReship;
    /**
     * Credential type id to row index, e.g. if row 0 has id 5 then 5 maps to 0; used to turn a
     * server id into an index into idTypeArray.
     */
    private HashMap<Integer, Integer> idTypeMap = new HashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isManyCheck = getIntent().getBooleanExtra("ismanycheck", true);
        // Default 0; copied onto each contact added in many-check mode.
        isReship = getIntent().getIntExtra("isReship", 0);

        db = new ContractDBServer(this);
        setContentView(R.layout.contacts_list_layout);

        loadingWidget = (LoadingView) findViewById(R.id.loadcontro);
        loadingWidget.setListener(this);
        setTitle(getString(R.string.choice_contract_title));
        setReturnButton1();

        // Without a signed-in user result stays null, so initViews sets up listeners but no
        // adapter.
        if (Constants.user != null) {
            result = db.queryAllContractInfo();
        }

        // The instance is not kept; its outcome reaches this screen only through
        // loadCommonListener.
        new CommonServer(this, loadCommonListener);

    }

    @SuppressWarnings("unchecked")
    public void initIdType(){
          // Once idTypeList is non-null the tables are not rebuilt, even if the query returned an
          // empty list.
          if(idTypeList==null){
              idTypeList = db.find("credentialsType", null, null, null);
              if(idTypeList!=null&&idTypeList.size()>0){
                  idTypeArray = new String[idTypeList.size()];
                  idTypeIdArray = new int[idTypeList.size()];
                  for (int i=0;i<idTypeList.size();i++) {
                    idTypeArray[i] = (String) idTypeList.get(i).get("name");
                    // Building the id from a string accepts whatever numeric or digit-string value
                    // the row holds.
                    idTypeIdArray[i] = Integer.valueOf(""+idTypeList.get(i).get("id"));
                    idTypeMap.put(idTypeIdArray[i], i);
                }
              }
          }
    }
    
    private OnAsynchUpdateListener loadCommonListener = new OnAsynchUpdateListener() {
        
        @Override
        public void onProgressUpdate(boolean isOk, @SuppressWarnings("rawtypes") WArrayList results) {
            // When the common data fails to load, no contact fetch starts and initViews is not
            // run.
            if(isOk){
                initIdType();
            if(Constants.user!=null){
                param.put("userId", Constants.userId);
                // Same request as onRefush except for the last flag, which is false here and true
                // there.
                baseService = new QueryGetModel(initListener, ChoiceContactsActivity.this, Constants.appUrl
                        + "/app/linkman/linkList.do", param,false);
                  baseService.start(new ContractListParam());
            }
            else{
                showData(R.id.content);
                initViews();
            }
            }
            else{
                errorTip();
            }
        }
    };

    private OnAsynchDataListener initListener = new OnAsynchDataListener() {

        @Override
        public void onSuccess(Object resultModel) {

            // result is reset before the reply is checked, so an empty reply shows an empty list
            // even though the stored contacts are kept.
            result = new ArrayList<ContractInfo>();
            ContractListParam param = (ContractListParam) resultModel;
            if (param != null && param.getResult() != null && param.getResult().size() > 0) {

                // Stored contacts for this user are replaced only when the server returned at least
                // one contact, so an empty reply keeps the local copy.
                db.deleteLocalLinkMan(Constants.userId + "");
                
                List<ContractParam> results = param.getResult();
                for (ContractParam cp : results) {
                    // Only contacts with a positive credential type id are saved and listed; the
                    // rest are dropped from both.
                    if(cp.getIdCardTypeId()>0){
                        if(cp.getIdCardTypeId()>0){
                            // idType becomes the row index found through idTypeMap and the name
                            // comes from idTypeArray at that index, so initIdType must already
                            // have run.
                            cp.idType = idTypeMap.get(cp.getIdCardTypeId());
                            cp.IdTypeName = idTypeArray[cp.idType];
                        }
                        // For the type at row 0 the number is trimmed and upper-cased, e.g. "
                        // 11010x " becomes "11010X", before it is saved and listed.
                        if (cp.idType==0&&!CommonTools.isNullOrBlank(cp.getIdCardNum())){
                            cp.setIdCardNum(cp.getIdCardNum().trim().toUpperCase());
                        }
                      cp.setcId(cp.getId());
                      db.addContract(cp);
                      ContractInfo info = new ContractInfo();
                      info.setBirthday(cp.getBirthday());
                      info.setEmail(cp.getEmail());
                      info.setId(cp.getId());
                      info.setIdNum(cp.getIdCardNum());
                      info.setIdType(cp.getIdType());
                      info.setIdTypeId(cp.getIdCardTypeId());
                      info.setIdTypeName(cp.getIdTypeName());
                      info.setMobile(cp.getMobile());
                      info.setName(cp.getName());
                      info.setSex(cp.getSex());
                      info.setUserId(Constants.userId);
                      result.add(info);
                        
                    }
                }
            }
            showData(R.id.content);
            initViews();
        }

        @Override
        public void onFail() {
            showData(R.id.content);
            // Failure shows the stored contacts instead of the server list.
            result = db.queryAllContractInfo();
            initViews();
        }

    };

    // 初始化它获取的通讯录定坐标
    private void initViews() {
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
                if (adapter == null) {
                    return;
                }
                // -1 means no contact starts with that letter, and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.Log("check" + position);
                // position indexes result directly, which matches the rows only because the
                // adapter was built from this same sorted list.
                if (isManyCheck) {
                    // 多选时把点中的联系人追加到投保人列表
                    ContractInfo info = result.get(position);
                    InsurenUserInfo user = new InsurenUserInfo();
                    user.setEmail(info.getEmail());
                    user.setBirthday(info.getBirthday());
                    user.setIdNum(info.getIdNum());
                    user.setIdTypeId(info.getIdTypeId());
                    user.setIdType(info.getIdType());
                    user.setMobile(info.getMobile());
                    user.setName(info.getName());
                    user.setSex(info.getSex());
                    user.setReship(isReship);
                    user.setAdd(true);
                    setResult(manysuccess);
                    // With no user list the contact is dropped, yet manysuccess is still returned.
                    if (Constants.vInfo.getUserList() != null) {
                        Constants.vInfo.getUserList().add(user);
                    }
                    finish();
                } else {
                    ContractInfo info = result.get(position);
                    Constants.vInfo.setEmail(info.getEmail());
                    Constants.vInfo.setBirthday(info.getBirthday());
                    Constants.vInfo.setIdNum(info.getIdNum());
                    Constants.vInfo.setIdType(info.getIdType());
                    Constants.vInfo.setIdTypeId(info.getIdTypeId());
                    Constants.vInfo.setMobile(info.getMobile());
                    Constants.vInfo.setName(info.getName());
                    Constants.vInfo.setSex(info.getSex());
                    // Single mode also records the contact's id, which many-check mode does not.
                    Constants.vInfo.setPhUserId(info.getId());
                    setResult(onesuccess);
                    finish();
                }
            }
        });

        // With no contacts no adapter is set, leaving the list empty and the letter bar inert.
        if (result != null && result.size() > 0) {
            result = filledData(result);

            // 根据a-z进行排序源数据
            Collections.sort(result, pinyinComparator);

            adapter = new ContractAdapter(this, result, true, true);
            sortListView.setAdapter(adapter);
        }
    }

    private void cancelItem(int index, String oid) {
        refushData();
    }

    /**
     * 为ListView填充数据
     * 
     * @param result
     * @return
     */
    private List<ContractInfo> filledData(List<ContractInfo> result) {
        List<ContractInfo> mSortList = new ArrayList<ContractInfo>();

        for (ContractInfo r : result) {
            // The section letter comes from the pinyin spelling, so a name spelled "zhang" gets
            // "Z".
            String pinyin = characterParser.getSelling(r.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                r.setSortLetters(sortString.toUpperCase());
            } else {
                r.setSortLetters("#");
            }
            mSortList.add(r);
        }
        return mSortList;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning child activity triggers a reload from the database, whatever its request
        // or result code.
        refushData();
    }
    
    private void refushData(){
        // Reads only the local database, unlike onRefush, which asks the server again.
        result = db.queryAllContractInfo();
        if (result != null && result.size() > 0) {
            result = filledData(result);

            // 根据a-z进行排序源数据
            Collections.sort(result, pinyinComparator);

            adapter = new ContractAdapter(this, result, true, true);
            sortListView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefush(View v) {
        // Retry from the loading view; the reply goes through initListener as on first load, so
        // initViews runs again and the click listeners are set anew.
        loadingWidget.onLoad(null);
        hideData(R.id.content);
        param.put("userId", Constants.userId);
        baseService = new QueryGetModel(initListener, this, Constants.appUrl + "/app/linkman/linkList.do",
                param, true);
        baseService.start(new ContractListParam());
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isManyCheck) {
                setResult(manysuccess);
                // Keyed by type and number joined with "=", e.g. "0=123", so two checked contacts
                // with the same type and number collapse to one, the later in result winning; the
                // list order then follows the HashMap, not result.
                HashMap<String, InsurenUserInfo> map = new HashMap<String, InsurenUserInfo>();
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        ContractInfo r = result.get(i);
                        if (r.isCheckbox()) {
                            InsurenUserInfo info = new InsurenUserInfo();
                            info.setEmail(r.getEmail());
                            info.setBirthday(r.getBirthday());
                            info.setIdNum(r.getIdNum());
                            info.setIdType(r.getIdType());
                            info.setMobile(r.getMobile());
                            info.setName(r.getName());
                            info.setSex(r.getSex());
                            map.put(r.getIdType()+"="+r.getIdNum(), info);
                        }
                    }
                    // The user list is cleared and refilled only when result has contacts;
                    // otherwise the earlier entries stay.
                    Constants.vInfo.getUserList().clear();
                    Iterator<InsurenUserInfo> setInfo = map.values().iterator();
                    while (setInfo.hasNext()) {
                        Constants.vInfo.getUserList().add(setInfo.next());
                    }
                }

            } else {
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        ContractInfo r = result.get(i);
                        if (r.isCheckbox()) {
                            Constants.vInfo.setEmail(r.getEmail());
                            Constants.vInfo.setBirthday(r.getBirthday());
                            Constants.vInfo.setIdNum(r.getIdNum());
                            Constants.vInfo.setIdType(r.getIdType());
                            Constants.vInfo.setMobile(r.getMobile());
                            Constants.vInfo.setName(r.getName());
                            Constants.vInfo.setSex(r.getSex());
                            // Only the first checked contact in sorted order is copied.
                            break;
                        }
                    }
                }
                setResult(onesuccess);
            }
            finish();

        }

    };

    /**
     * Binds the inherited returnBtn to this screen's return listener and makes it visible.
     */
    protected void setReturnButton1() {
        returnBtn = (LeftTopBarButton) findViewById(R.id.bar_left_btn);
        returnBtn.setOnClickListener(returnClickListener);
        returnBtn.setVisibility(View.VISIBLE);
    }

    protected View.OnClickListener returnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports manysuccess in either mode, and vInfo is left as it is.
            setResult(manysuccess);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the return button and sends manysuccess.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            setResult(manysuccess);
            finish();
        }
        return false;
    }

}
