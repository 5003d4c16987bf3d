/*
 * Builds a paged grid of icons backed by drawable resources, with a row of dots that marks the
 * current page. The constructor inflates the layout, finds the pager and the dot container, then
 * starts UpDataAsy. Its background step fills channels through getChannelData and getImgIds. Its
 * UI-thread step calls setUpView to attach the adapter, the dots and the page listener. The
 * channels, imageIds and imageNames fields are filled once and reused on later calls. Item clicks
 * pass through faceItemListener to whatever listener the host sets with setActfaceItemListener.
 */
package com.velsafen.xiaobai.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.Business;
import com.velsafen.xiaobai.bean.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务界面
 * 
 */
public class FaceView extends LinearLayout{
    @SuppressWarnings("rawtypes")
    private List<Channel> channels;
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private PageViewAdapter adapter;
    private int []imageIds;//每个页面显示的icon的图片
    private String []imageNames;//每个页面显示的图片名称
    LinearLayout dotLayout;
    BusinessView  mBusinessView; // 业务自增加的界面控件
    /**
     * Total icon count; getImgIds fills exactly this many slots and getChannelData splits them
     * into pages.
     */
    private final int length = 107;
    /**
     * Icons per page, not counting the delete entry appended to each page.
     */
    private final int index = 20;
    private  List<DotView> dots = new ArrayList<DotView>();
    /**
     * Page whose dot is currently lit; it starts at 0 to match initDot lighting the first dot.
     */
    private int oldPosition = 0;
    PageView.OnFaceItemListener actfaceItemListener;

    /**
     * Read at click time by faceItemListener, so it can be set before or after the pages load.
     */
    public void setActfaceItemListener(PageView.OnFaceItemListener actfaceItemListener) {
		this.actfaceItemListener = actfaceItemListener;
	}
    /**
     * 响应点击
     */
	private PageView.OnFaceItemListener faceItemListener = new PageView.OnFaceItemListener(){

		@Override
		public void clickItem(Business business) {
			// Clicks arriving before a host listener is set are dropped.
			if(actfaceItemListener != null){
			     actfaceItemListener.clickItem(business);
			}
		}};


	public FaceView(Context context) {
        this(context, null);
    }

    @SuppressWarnings({ "unused", "rawtypes" })
	public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.face_business_workspace, this);
        initView();
        // Loading starts after initView, so mBusinessView and dotLayout are already found when
        // setUpView uses them in onPostExecute.
        new UpDataAsy().execute();
        
        
    }

    private void setUpView() {
        // The background step has already filled channels, so this returns the cached list instead
        // of rebuilding it.
        channels = getChannelData();
        mBusinessView.removeAllViews();
        adapter = new PageViewAdapter(getContext(), channels,faceItemListener);
        // One dot per page, so onScreenChanged can index dots directly by page number.
        initDot(channels.size());
        mBusinessView.setAdapter(adapter);

        mBusinessView.setFlowIndicator(new FlowIndicator() {
            @Override
            public void setWorkspace(Workspace view) {
            }

            @Override
            public void onWorkspaceScrollChanged(int l, int t, int oldl, int oldt) {
            }
            @Override
            public void onScreenChanged(View newScreen, int newScreenIndex) {
                // Darkens the previous page's dot and lights the new one; moving from page 0 to
                // page 2 darkens dot 0, lights dot 2 and stores 2.
                dots.get(oldPosition).setDotBackground(R.drawable.dot_dark);
                dots.get(newScreenIndex).setDotBackground(R.drawable.dot_light);
                oldPosition = newScreenIndex;
            }
        });
    }

    /**
     * Empties the dot list and refills it with size dots, each with a 2-pixel margin on either
     * side; only the first is lit, and each dot is also added to dotLayout.
     */
    private void initDot(int size){
        if(dots == null){
            dots = new ArrayList<DotView>();
        }else{
            dots.clear();
        }
        for(int i =0 ;i < size; i++){
            DotView dotView = new DotView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 2;
            params.rightMargin = 2;
            if(i == 0){
                dotView.setDotBackground(R.drawable.dot_light);
            }else{
                dotView.setDotBackground(R.drawable.dot_dark);
            }
            dots.add(dotView);
            dotLayout.addView(dotView, params);
        }
    }


    @SuppressWarnings({ "rawtypes", "unchecked"})
	private List<Channel> getChannelData(){
        List<Channel> channels = null;
        if(this.channels != null && this.channels.size()> 0){
        	channels = this.channels;
        }else{
        	
        	int [] imageIds = getImgIds();
        	// Page count rounded up: 107 / 20 is 5 with remainder 7, so m becomes 6.
        	int m = length / index;
        	if(length % index != 0)
        		m++;
        	
        	// This single delete entry instance is appended to every page.
        	Business delbs = new Business();
            delbs.setImgId(R.drawable.btn_del_selector);
            delbs.setType(Business.Del_Type);
        	
            channels = new ArrayList<Channel>();
        	//page layout
            for(int i = 0;i < m; i++){
            	
            	if(i == m -1){//最后一页，只放剩余的图标
            		
            		int r = m * index;
                    // Icons left for the last page: 107 - 20 * 5 = 7, so it holds icons 100 to 106
                    // plus the delete entry.
                    int rc = length - index * (m - 1);
                    Channel ch = new Channel();
                    List<Business> businesses = new ArrayList<Business>();
                    for(int j = 0;j<rc; j++){
                    	Business bs = new Business();
                        // Icon j of page i sits at position i * index + j in the arrays filled by
                        // getImgIds; page 2, icon 3 reads slot 43.
                        bs.setImgId(imageIds[i*index+j]);
                        bs.setName(imageNames[i*index+j]);
                        businesses.add(bs);
                    }
                    businesses.add(delbs);
                    ch.setBusinesses(businesses);
                    channels.add(ch);
            		continue;
            	}
            	
            	Channel ch = new Channel();
                List<Business> businesses = new ArrayList<Business>();
                for(int j = 0;j<index; j++){
                	Business bs = new Business();
                    bs.setImgId(imageIds[i*index+j]);
                    bs.setName(imageNames[i*index+j]);
                    businesses.add(bs);
                }
                businesses.add(delbs);
                ch.setBusinesses(businesses);
                channels.add(ch);
            	
            }
        }
        
        
        return channels;

    }


    private void initView() {
        mBusinessView  = (BusinessView) findViewById(R.id.businessView);
        dotLayout = (LinearLayout) findViewById(R.id.dots_layout);
    }
    
    
    /**
     * 异步更新UI线程类
     */
    class UpDataAsy extends AsyncTask<Void, Void, Void>{


		@Override
		protected Void doInBackground(Void... params) {
		
			 // Runs off the UI thread and stores the result in the shared field that setUpView
			 // later reads.
			 channels = getChannelData();
			 
			return null;
		}
    	
		@Override
		protected void onPostExecute(Void result) {
		
			super.onPostExecute(result);
			
			// Runs on the UI thread, where the views may be changed.
			setUpView();
	
		}


    	
    }
    
    /**
     * Looks up each icon's drawable id by field name through reflection on R.drawable and caches
     * the ids and names in the fields. It returns the cached array once it holds length entries.
     */
    private int[] getImgIds(){
    	
    	if(imageIds != null && imageIds.length == length){
    		return imageIds;
    	}
    	
    	imageIds = new int[length];
    	imageNames = new String[length];
		for(int i = 0;i < length;i++){
			
			try {
				
				// Names are padded to three digits: 5 gives f005, 42 gives f042 and 106 gives
				// f106.
				if(i < 10){
					String v = R.drawable.class.getDeclaredField("f00"+i).get(null).toString();
					imageIds[i] = Integer.parseInt(v);
					imageNames[i] = "f00"+i;
				}else{
					if(i < 100){
						String v = R.drawable.class.getDeclaredField("f0"+i).get(null).toString();
						imageIds[i] = Integer.parseInt(v);
						imageNames[i] = "f0"+i;
					}else{
						String v = R.drawable.class.getDeclaredField("f"+i).get(null).toString();
						imageIds[i] = Integer.parseInt(v);
						imageNames[i] = "f"+i;
					}
				}
				
				
			} catch (NumberFormatException e) {
				  // A failed lookup is printed and skipped, so that slot keeps id 0 and a null
				  // name.
				  e.printStackTrace();
			} catch (SecurityException e) {
				  e.printStackTrace();
			} catch (IllegalArgumentException e) {
				  e.printStackTrace();
			} catch (NoSuchFieldException e) {
				  e.printStackTrace();
			} catch (IllegalAccessException e) {
				  e.printStackTrace();
			}
			
		}
		return imageIds;

    }

}
