package com.velsafen.xiaobai.param;

/**
 * Outcome of one lottery draw, with message text and counters.
 */
public class LotteryResultParam {
	private int lotConfId;
	
	private String content ; //提示内容
	
	/**
	 * Spelled isLottey, and its accessors are isLottey and setLottey.
	 */
	private boolean isLottey;
	
	private String title;
	
	private int roter;
	
	private String msg;
	
	private int chanNum;

	/**
	 * @return the lotConfId
	 */
	public int getLotConfId() {
		return lotConfId;
	}

	/**
	 * @param lotConfId the lotConfId to set
	 */
	public void setLotConfId(int lotConfId) {
		this.lotConfId = lotConfId;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the isLottey
	 */
	public boolean isLottey() {
		return isLottey;
	}

	/**
	 * @param isLottey the isLottey to set
	 */
	public void setLottey(boolean isLottey) {
		this.isLottey = isLottey;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the roter
	 */
	public int getRoter() {
		return roter;
	}

	/**
	 * @param roter the roter to set
	 */
	public void setRoter(int roter) {
		this.roter = roter;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getChanNum() {
		return chanNum;
	}

	public void setChanNum(int chanNum) {
		this.chanNum = chanNum;
	}
	
}
