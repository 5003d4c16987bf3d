package com.velsafen.xiaobai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.util.CommonTools;

/**
 * 下拉刷新、滑到底部加载更多的列表
 * 头部：下拉超过头部高度后松开，回调OnDropDownListener.onDropDown，完成后调用onDropDownComplete
 * 底部：点击或自动滑到底部时，回调onBottomListener，完成后调用onBottomComplete
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

	/** 头部状态：隐藏、下拉中、可松开刷新、刷新中 */
	private static final int HEADER_STATUS_NORMAL = 0;
	private static final int HEADER_STATUS_DROP_DOWN = 1;
	private static final int HEADER_STATUS_RELEASE = 2;
	private static final int HEADER_STATUS_LOADING = 3;

	/** 手指移动距离与头部下拉距离的比例 */
	private static final float HEADER_PADDING_RATE = 1.5f;

	private boolean isDropDownStyle = true;
	private boolean isOnBottomStyle = true;
	private boolean isAutoLoadOnBottom = false;

	private String footerDefaultText = "点击加载更多";
	private String footerLoadingText = "正在加载...";
	private String footerNoMoreText;

	private OnDropDownListener onDropDownListener;
	private View.OnClickListener onBottomListener;

	private LinearLayout headerLayout;
	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerSecondText;
	private int headerHeight;
	private int headerStatus = HEADER_STATUS_NORMAL;
	private float downY = -1;

	private LinearLayout footerLayout;
	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerText;
	private boolean isOnBottomLoading = false;

	private int currentScrollState = SCROLL_STATE_IDLE;
	private int pad;

	public DropDownListView(Context context) {
		super(context);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		pad = (int) (10 * context.getResources().getDisplayMetrics().density);

		// 头部
		headerLayout = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		headerContent.setPadding(pad, pad, pad, pad);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		LinearLayout headerTexts = new LinearLayout(context);
		headerTexts.setOrientation(LinearLayout.VERTICAL);
		headerTexts.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setText("下拉刷新");
		headerSecondText = new TextView(context);
		headerSecondText.setVisibility(View.GONE);
		headerTexts.addView(headerText);
		headerTexts.addView(headerSecondText);
		headerContent.addView(headerProgress);
		headerContent.addView(headerTexts, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerContent.measure(0, 0);
		headerHeight = headerContent.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		addHeaderView(headerLayout, null, false);

		// 底部
		footerLayout = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(pad, pad, pad, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerText = new TextView(context);
		footerText.setText(footerDefaultText);
		footerContent.addView(footerProgress);
		footerContent.addView(footerText);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBottom();
			}
		});
		footerLayout.addView(footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerLayout, null, false);
		resetFooter();

		super.setOnScrollListener(this);
	}

	/** 是否可下拉刷新 */
	public void setDropDownStyle(boolean isDropDownStyle) {
		this.isDropDownStyle = isDropDownStyle;
		if (!isDropDownStyle) {
			headerStatus = HEADER_STATUS_NORMAL;
			setHeaderPadding(-headerHeight);
		}
	}

	/** 底部是否可加载更多，false时底部显示没有更多的文字（未设置则隐藏） */
	public void setOnBottomStyle(boolean isOnBottomStyle) {
		this.isOnBottomStyle = isOnBottomStyle;
		if (!isOnBottomLoading) {
			resetFooter();
		}
	}

	/** 滑到底部时是否自动加载 */
	public void setAutoLoadOnBottom(boolean isAutoLoadOnBottom) {
		this.isAutoLoadOnBottom = isAutoLoadOnBottom;
	}

	public void setFooterDefaultText(String footerDefaultText) {
		this.footerDefaultText = footerDefaultText;
		if (!isOnBottomLoading) {
			resetFooter();
		}
	}

	public void setFooterNoMoreText(String footerNoMoreText) {
		this.footerNoMoreText = footerNoMoreText;
		if (!isOnBottomLoading) {
			resetFooter();
		}
	}

	public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
		this.onDropDownListener = onDropDownListener;
	}

	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
		if (!isOnBottomLoading) {
			resetFooter();
		}
	}

	/** 下拉刷新完成，secondText显示在头部第二行（如更新时间） */
	public void onDropDownComplete(String secondText) {
		if (!CommonTools.isNullOrBlank(secondText)) {
			headerSecondText.setText(secondText);
			headerSecondText.setVisibility(View.VISIBLE);
		}
		headerStatus = HEADER_STATUS_NORMAL;
		headerProgress.setVisibility(View.GONE);
		headerText.setText("下拉刷新");
		setHeaderPadding(-headerHeight);
	}

	/** 底部加载完成，恢复底部的文字 */
	public void onBottomComplete() {
		isOnBottomLoading = false;
		resetFooter();
	}

	private void onDropDown() {
		headerStatus = HEADER_STATUS_LOADING;
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText("正在刷新...");
		setHeaderPadding(0);
		onDropDownListener.onDropDown();
	}

	private void onBottom() {
		if (!isOnBottomStyle || onBottomListener == null || isOnBottomLoading) {
			return;
		}
		isOnBottomLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(footerLoadingText);
		footerContent.setEnabled(false);
		onBottomListener.onClick(footerContent);
	}

	private void resetFooter() {
		footerProgress.setVisibility(View.GONE);
		// 没有底部监听（如聊天列表）时不显示加载更多
		if (isOnBottomStyle && onBottomListener != null) {
			footerContent.setVisibility(View.VISIBLE);
			footerContent.setEnabled(true);
			footerText.setText(footerDefaultText);
		} else if (!CommonTools.isNullOrBlank(footerNoMoreText)) {
			footerContent.setVisibility(View.VISIBLE);
			footerContent.setEnabled(false);
			footerText.setText(footerNoMoreText);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/** offset为-headerHeight时头部完全收起，为0时完全显示 */
	private void setHeaderPadding(int offset) {
		headerContent.setPadding(pad, pad + offset, pad, pad);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 没有下拉监听时不下拉
		if (isDropDownStyle && onDropDownListener != null && headerStatus != HEADER_STATUS_LOADING) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_MOVE:
					if (getFirstVisiblePosition() == 0) {
						if (downY < 0) {
							downY = ev.getY();
						}
						int pull = (int) ((ev.getY() - downY) / HEADER_PADDING_RATE);
						if (pull > 0) {
							setHeaderPadding(pull - headerHeight);
							if (pull >= headerHeight) {
								headerStatus = HEADER_STATUS_RELEASE;
								headerText.setText("松开刷新");
							} else {
								headerStatus = HEADER_STATUS_DROP_DOWN;
								headerText.setText("下拉刷新");
							}
						} else if (headerStatus != HEADER_STATUS_NORMAL) {
							headerStatus = HEADER_STATUS_NORMAL;
							setHeaderPadding(-headerHeight);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					downY = -1;
					if (headerStatus == HEADER_STATUS_RELEASE) {
						onDropDown();
					} else if (headerStatus == HEADER_STATUS_DROP_DOWN) {
						headerStatus = HEADER_STATUS_NORMAL;
						setHeaderPadding(-headerHeight);
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滑动到最后一行（底部）时自动加载；只有头部和底部时不算有数据
		if (isAutoLoadOnBottom && isOnBottomStyle && onBottomListener != null && !isOnBottomLoading
				&& currentScrollState != SCROLL_STATE_IDLE
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			onBottom();
		}
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnDropDownListener {
		public void onDropDown();
	}
}
