/*
 * Shows one of two lists, chosen by the direction extra. With 1, the default, it posts once for
 * the user's invited friends and fills a plain ListView. With 2, it pages through reward details
 * into a DropDownListView that loads more at the bottom. In the paged mode, the shared param map
 * carries offset and userId: onLoadMore advances the offset, goPage sends the request, and this
 * activity is the listener, so its onSuccess and onFail serve only that mode. currentPage and
 * maxPage decide when loading stops, and maxPage is recomputed from each response's pager.
 */
package com.velsafen.xiaobai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.AwarddetailsAdapter;
import com.velsafen.xiaobai.adapter.InviteFriendListAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.param.AwarddetailsParam;
import com.velsafen.xiaobai.param.AwarddetailsParamItem;
import com.velsafen.xiaobai.param.InvitePageParam;
import com.velsafen.xiaobai.param.PagerParam;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.view.DropDownListView;
import com.velsafen.xiaobai.widget.ShareInvitaWidget;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

//邀请好友or我的客户
public class InvitingClientsOtherActivity extends OldBaseActivity implements DropDownListView.OnDropDownListener, OnAsynchDataListener {
    /**
     * Accumulated reward rows. The adapter is built on this same list, so later pages appear by
     * appending here and calling notifyDataSetChanged.
     */
    private List<AwarddetailsParamItem> result;
    private AwarddetailsAdapter adapter;
    private QueryGetModel service;
    private DropDownListView listView;
    /**
     * Reused for the footer text and cleared with setLength(0) before each use, so each response
     * does not need a new buffer.
     */
    private StringBuffer strs = new StringBuffer(20);
    @ViewInject(id = R.id.invite_friend_list_scroll_list)
    ListView mListView;
    /**
     * The click name binds to shareUser. The button is enabled only when the logged-in user has an
     * invite number.
     */
    @ViewInject(id = R.id.emptyBtn, click = "shareUser")
    Button emptyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 查询哪个页面 1 ：邀请好友 2：我的客户
        Integer direction = getIntent().getIntExtra("direction", 1);
        if (direction == 1) {
            setContentView(R.layout.invite_friend_list_scroll);
            setTitle(getString(R.string.inviting_other_myfriend));
            // 添加数据
            initInviteFriendList();
        } else if (direction == 2) {
            setContentView(R.layout.inviting_clients_other);
            setTitle(getString(R.string.inviting_other_particulars));
            listView = (DropDownListView) findViewById(R.id.invite_Awarddetails_listview);
            // Drop-down style is switched off, and loading is driven from the bottom listener
            // instead.
            listView.setDropDownStyle(false);
            listView.setAutoLoadOnBottom(true);
            listView.setOnBottomListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLoadMore();
                }
            });
            // The first request starts at offset 0; later offsets come from getNextPage in
            // onLoadMore.
            param.put("offset", 0);
            param.put("userId", Constants.userId);
            goPage();
        }
        setReturnButton();
    }

    /**
     * Builds the title, content, link and app name for the share sheet, where both content and
     * link embed the user's invite number, then shows the sheet with its invite-method heading.
     */
    public void shareUser(View v) {
        String code = Constants.user.getInviteNum();
        HashMap<String, String> shareMap = new HashMap<String, String>();
        shareMap.put("title", "我发现一个保险展业神器，微信获客，高额奖励，实时发放！一般人不告诉他");
        shareMap.put("content", "自从用了小白，妈妈再也不担心 我没钱花了...                                 http://www.share.example/apps/" + code + ".html");
        shareMap.put("link", "http://www.share.example/apps/" + code + ".html");
        shareMap.put("appName", getString(R.string.app_name));

        ShareInvitaWidget.showSheet(InvitingClientsOtherActivity.this, shareMap, false, "邀请方式");
    }

    private void onLoadMore() {
        // Stops once the last page is reached. With maxPage 3, pages 0 to 2 exist, so currentPage
        // 2 satisfies 2 >= 2 and no request is made. With a single page, currentPage is 0 and the
        // footer is hidden entirely.
        if (currentPage >= maxPage - 1) {
            listView.onBottomComplete();
            // 上啦刷新控件不在显示
            if (currentPage == 0) {
                listView.setOnBottomStyle(false);
            }
            LogUtil.Log("un refush");
        } else {
            int nextpage = getNextPage();
            LogUtil.Log("page:" + nextpage + "  " + maxPage);
            // offset receives the page index from getNextPage, not a row count. The same map still
            // holds userId from the previous request.
            param.put("offset", nextpage);
            goPage();
        }
    }

    protected void goPage() {
        // userId is rewritten from the logged-in user before every request, replacing the value
        // put in onCreate.
        param.put("userId", Constants.user.getUserId());
        service = new QueryGetModel(this, this, Constants.appUrl + "/app/user/returnDevelopmentAwarddetailsInfo.do", param, false);
        // Cache is off, so every page comes from the server.
        service.setLoadCache(false);
        service.start(new AwarddetailsParam());
    }

    public void showData() {
        // Hides the loading placeholder; both the success and failure paths of each request call
        // this first.
        findViewById(R.id.loadcontro).setVisibility(View.GONE);
    }

    /**
     * 邀请好友
     */
    public void initInviteFriendList() {

        param.put("userId", Constants.user.getUserId());
        // Uses its own listener rather than this activity, so the activity's onSuccess and onFail,
        // which assume the paged list, are not triggered by this request.
        QueryPostModel postservice = new QueryPostModel(this, Constants.appUrl + "/app/user/returnInvieLoadRelationship.do", param, false);
        postservice.addListener(new OnAsynchDataListener() {

            @Override
            public void onSuccess(Object data) {
                InvitePageParam invitePageParam = ((InvitePageParam) data);
                initViews(invitePageParam);
                showData();
            }

            @Override
            public void onFail() {
                showData();
                errorTip();
            }
        });
        postservice.start(new InvitePageParam());

    }

    private void initViews(InvitePageParam invitePageParam) {
        List<UserBaseParam> users = invitePageParam.getResult();
        InviteFriendListAdapter adapter = new InviteFriendListAdapter(this, users, false);
        // A non-empty list shows the header layout; an empty one shows the empty view and sets the
        // share button's state from the invite number. The adapter is attached in both cases.
        if (adapter.getCount() > 0) {
            findViewById(R.id.invite_friend_firstLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.invite_friend_list_empty).setVisibility(View.VISIBLE);
            if (Constants.user.getInviteNum() == null) {
                emptyBtn.setEnabled(false);
                emptyBtn.setBackgroundResource(R.drawable.disabled_btn);
            } else {
                emptyBtn.setEnabled(true);
                emptyBtn.setBackgroundResource(R.drawable.bt_create);
            }

        }

        mListView.setAdapter(adapter);
        mListView.setDivider(null);
    }

    @Override
    public void onFail() {
        showData();
        // Takes the bottom loader out of its loading state after a failed page request.
        listView.onBottomComplete();
        errorTip();
    }

    @Override
    public void onSuccess(Object data) {
        showData();
        AwarddetailsParam params = (AwarddetailsParam) data;
        if (params != null) {
            LogUtil.Log("success");
            List<AwarddetailsParamItem> resultList = params.getResult();

            if (resultList != null && resultList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                // Page zero replaces the list and adapter; later pages append into the list the
                // adapter already holds.
                if (currentPage == 0) {
                    result = resultList;
                    adapter = new AwarddetailsAdapter(this, result);
                    listView.setAdapter(adapter);
                } else {
                    result.addAll(resultList);
                    adapter.notifyDataSetChanged();
                }
                PagerParam page = params.getPager();
                if (page != null) {
                    int maxTotal = page.getTotal();
                    int maxPageItem = page.getMaxPage();

                    // Ceiling division of total rows by page size: 23 rows at 10 per page gives 23
                    // % 10 = 3, so maxPage = 2 + 1 = 3, while 20 rows gives exactly 2.
                    if (maxTotal % maxPageItem == 0) {
                        maxPage = maxTotal / maxPageItem;
                    } else {
                        maxPage = maxTotal / maxPageItem + 1;
                    }
                    int currentsize = result.size();
                    // The footer shows how many rows remain; for example, total 23 with 20 loaded
                    // gives 3. When none remain, it shows the total loaded, and with one row or
                    // none loaded the footer is hidden.
                    if ((currentsize > 1)) {
                        int sxtotal = maxTotal - currentsize;
                        if (sxtotal > 0) {
                            strs.setLength(0);
                            strs.append("剩余").append(sxtotal).append("条记录");
                            listView.setFooterDefaultText(strs.toString());
                        } else {
                            strs.setLength(0);
                            strs.append("已加载所有").append(maxTotal).append("条记录");
                            listView.setFooterDefaultText(strs.toString());
                        }
                        LogUtil.Log("haisy:" + sxtotal);
                    } else {
                        listView.setOnBottomStyle(false);
                    }
                }
            } else {
                // An empty result shows the empty view, even on a later page, and enables sharing
                // only if an invite number exists.
                findViewById(R.id.inviting_clients_empty).setVisibility(View.VISIBLE);
                if (Constants.user.getInviteNum() == null) {
                    emptyBtn.setEnabled(false);
                    emptyBtn.setBackgroundResource(R.drawable.disabled_btn);
                } else {
                    emptyBtn.setEnabled(true);
                    emptyBtn.setBackgroundResource(R.drawable.bt_create);
                }
            }
            // Runs for every non-null response, so the bottom loader leaves its loading state.
            listView.onBottomComplete();

        }
    }

    @Override
    public void onDropDown() {
    }

}
