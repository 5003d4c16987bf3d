/*
 * Lists withdrawal records stored as WMap rows with status, totalMoney and cashDate entries.
 * getView maps the status code to a label, rounds the amount to two decimals and rewrites the date
 * in a Chinese year-month-day pattern. refushList swaps the list and the cached count before
 * asking for a redraw.
 */
package com.velsafen.xiaobai.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.framework.util.WArrayList;
import com.android.framework.util.WMap;
import com.velsafen.xiaobai.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MyTYListAdapter extends BaseAdapter{
	Activity mContext;
    WArrayList drawables;
    private LayoutInflater mInflater;
    /**
     * Row count cached by the constructor and refushList, where a null list gives zero.
     */
    private int msize;
	 
    public MyTYListAdapter(Activity context, WArrayList drawables) {
        this.mContext = context;
        this.drawables = drawables;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        msize = drawables.size();
    }
	 

    public Context getContext() {
        return mContext;
    }


    public ArrayList<HashMap<String, Object>> getDrawables() {
        return drawables;
    }

    public int getCount() {
        return msize;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public void refushList(WArrayList arrayList){
        this.drawables = arrayList;
        msize = arrayList == null ? 0 : arrayList.size();
        notifyDataSetChanged(); 
    }

 
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_tiyong_item_new, null);
             viewHolder.status = (TextView) convertView.findViewById(R.id.status);
             viewHolder.money = (TextView) convertView.findViewById(R.id.money);
             viewHolder.time=(TextView) convertView.findViewById(R.id.tj_time);
             convertView.setTag(R.id.itemIndex,viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag(R.id.itemIndex);
        }
        WMap item = (WMap)drawables.get(position);
        // The cast unboxes the value directly, so each row needs an Integer status entry.
        int status=(Integer) item.get("status");
        TextView tv=viewHolder.status;
        // Codes 0 to 4 each set their own label; the checks are mutually exclusive, so their order
        // does not matter.
        if(status==0){
        	tv.setText("申请提现");
        }else if(status==3){
        	  tv.setText("银行处理中");
        }else if(status==1){
        	tv.setText("处理成功");
        }else if(status==2){
        	tv.setText("处理失败,请咨询后台人员！");
        }else if(status==4){
        	tv.setText("等待后台人员处理中");
        }
        
        TextView tx=viewHolder.money;
        // The amount is parsed from its string form and rounded with setScale(2, 4), where 4 is
        // ROUND_HALF_UP. It is then turned back into a double, so trailing zeros drop: 3.14159
        // shows 3.14 and 10 shows 10.0.
        BigDecimal bg=new BigDecimal(Double.valueOf(item.get("totalMoney").toString()));
        bg.setScale(2,4).doubleValue();
        Double j=bg.setScale(2,4).doubleValue();
    	tx.setText(j+"");
    	TextView tj_time=viewHolder.time;
		String str = "";
		try {
			// Dates arrive as yyyy-MM-dd and are rewritten as yyyy年MM月dd日. A missing or unparsable
			// cashDate is caught, and the time text stays empty because str keeps its default.
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			str = format.format(new SimpleDateFormat("yyyy-MM-dd").parse(item.get("cashDate").toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		 tj_time.setText(str);
    	// The plain tag holds the row's WMap for click handlers, while the holder stays under its
    	// keyed tag.
    	convertView.setTag(item);
        return convertView;
    }

    static class ViewHolder {
        public TextView money;
        public TextView time;
        public TextView status;
    }
}
