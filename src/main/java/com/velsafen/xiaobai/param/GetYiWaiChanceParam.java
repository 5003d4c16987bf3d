package com.velsafen.xiaobai.param;

/**
 * 意外险抽奖机会
 */
public class GetYiWaiChanceParam {

	private boolean canLottey;

	private String content;

	public boolean isCanLottey() {
		return canLottey;
	}

	public void setCanLottey(boolean canLottey) {
		this.canLottey = canLottey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
