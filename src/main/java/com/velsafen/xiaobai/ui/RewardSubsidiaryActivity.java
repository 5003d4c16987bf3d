/*
 * Shows a paged list of the user's reward details, loaded from the server one page at a time as
 * the list reaches its bottom. onCreate sets the first offset and calls goPage, which posts the
 * request with the shared param map. The reply comes back through onSuccess or onFail, because
 * this activity is passed in as the listener. onSuccess either starts a new list or appends to it,
 * depending on currentPage, and works out maxPage from the pager. onLoadMore compares currentPage
 * with maxPage to decide whether to ask for another page.
 */
package com.velsafen.xiaobai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.RewardSubsidiaryAdapter;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.PagerParam;
import com.velsafen.xiaobai.param.RewardSubsidiaryParam;
import com.velsafen.xiaobai.param.RewardSubsidiaryParamItem;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.view.DropDownListView;
import com.velsafen.xiaobai.view.LoadingView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 收益明细
 * **/
public class RewardSubsidiaryActivity extends OldBaseActivity implements DropDownListView.OnDropDownListener,
        OnAsynchDataListener,LoadingView.LoadingListener {
    /**
     * Built when the first page arrives and reused afterwards, so later pages only need
     * notifyDataSetChanged.
     */
    private RewardSubsidiaryAdapter adapter;
    private QueryGetModel service;
    @ViewInject(id = R.id.loadcontro)
    LoadingView loadingView;
    @ViewInject(id = R.id.mytiyonglist_empty)
    RelativeLayout empty;
    /**
     * Backing list of the adapter: the first page's list becomes this list, and each later page is
     * addAll'ed into it.
     */
    private List<RewardSubsidiaryParamItem> result;
    private DropDownListView listView;
    /**
     * Reused for the footer text and emptied with setLength(0) before each message.
     */
    private StringBuffer strs=new StringBuffer(20);

    /**
     * Retry from the loading view: shows the loading state again and repeats the last request with
     * the current param values.
     */
    @Override
    public void onRefush(View v) {
        loadingView.onLoad(v);
        loadingView.setVisibility(View.VISIBLE);
        goPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_subsidiary);
        setTitle(getString(R.string.inviting_main_detailed));
        setReturnButton();
        loadingView.setListener(this);
        listView=(DropDownListView) findViewById(R.id.invite_rewardSubsidiary_listview);
        listView.setDropDownStyle(false);
        listView.setAutoLoadOnBottom(true);
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadMore();
            }
        });
        	// The first request starts at offset 0. When a user object exists, goPage replaces
        	// this userId with that user's id.
        	param.put("offset", 0);
        	param.put("userId", Constants.userId);
         goPage();
    }

    /**
     * Sends nothing when Constants.user is null, so the loading view stays as it is. Cache is off,
     * so every page is fetched from the server.
     */
    protected void goPage() {
       if(Constants.user!=null){
           param.put("userId", Constants.user.getUserId());
           service=new QueryGetModel(this, this, Constants.appUrl+"/app/user/returnRewardSubsidiary.do", param,false);
           service.setLoadCache(false);
           service.start(new RewardSubsidiaryParam());
       }
    }

    /** 加载下一页数据，已到最后一页时结束底部加载 */
    private void onLoadMore() {
        // The last page is loaded once currentPage reaches maxPage-1, e.g. maxPage 3 and
        // currentPage 2. With only one page (currentPage 0), the bottom-loading style is switched
        // off entirely.
        if (currentPage >= maxPage-1) {
            listView.onBottomComplete();
            if(currentPage==0){
                listView.setOnBottomStyle(false);
            }
            LogUtil.Log("un refush");
        } else {
            int nextpage = getNextPage();
            LogUtil.Log("page:" + nextpage + "  " + maxPage);
            param.put("offset", nextpage);
            goPage();
        }
    }
    @Override
    public void onDropDown() {
    }
    public void showData() {
        loadingView.onLoad(null);
        loadingView.setVisibility(View.GONE);
    }
    @Override
    public void onFail() {
        loadingView.onFail(null);
    }
    @Override
    public void onSuccess(Object data) {
        showData();
        RewardSubsidiaryParam params= (RewardSubsidiaryParam) data;
        if(null!=params){
            List<RewardSubsidiaryParamItem> items = params.getResult();
            if(items!=null&&items.size()>0){
                listView.setVisibility(View.VISIBLE);
                // On the first page the list and adapter are replaced; any other page appends to
                // the existing result.
                if(currentPage==0){
                    result=items;
                    adapter=new RewardSubsidiaryAdapter(this, result);
                    listView.setAdapter(adapter);
                }else{
                    result.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                PagerParam page = params.getPager();
               if(null!=page){
                   int maxTotal= page.getTotal();
                   int maxPageItem=page.getMaxPage();
                   // Ceiling division of total by page size: total 25 with 10 per page gives
                   // 25%10=5, so maxPage is 2+1=3; total 20 gives exactly 2.
                   if(maxTotal % maxPageItem== 0){
                       maxPage=maxTotal/ maxPageItem;
                   }else{
                       maxPage= maxTotal / maxPageItem + 1;
                   }
                   int currentsize=result.size();
                   // With one item or fewer loaded, the footer is hidden instead of showing a
                   // count.
                   if(currentsize>1){
                       // Records still on the server, e.g. 25 total minus 20 loaded leaves 5
                       // remaining; zero or less means everything is shown.
                       int sxtotal=maxTotal-currentsize;
                       if(sxtotal>0){
                           strs.setLength(0);
                           strs.append("剩余").append(sxtotal).append("条记录");
                           listView.setFooterDefaultText(strs.toString());
                       }else{
                           strs.setLength(0);
                           strs.append("已加载所有").append(maxTotal).append("条记录");
                           listView.setFooterDefaultText(strs.toString());
                       }
                       LogUtil.Log("haisy:"+sxtotal);
                   }else{
                       listView.setOnBottomStyle(false);
                   }
               }
            }else{
                empty.setVisibility(View.VISIBLE);
            }
            // Ends the footer's loading state after every non-null reply, whether or not items
            // came back.
            listView.onBottomComplete();
        }
    }
}
