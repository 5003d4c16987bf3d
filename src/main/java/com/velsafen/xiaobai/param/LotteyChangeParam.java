package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * Lottery exchange list together with the user and a count.
 */
public class LotteyChangeParam {
	private List<LotteyChangeItem> changeList;
	private UserBaseParam user;
	
	private int lotteyNum;

	/**
	 * @return the changeList
	 */
	public List<LotteyChangeItem> getChangeList() {
		return changeList;
	}

	/**
	 * @param changeList the changeList to set
	 */
	public void setChangeList(List<LotteyChangeItem> changeList) {
		this.changeList = changeList;
	}

	/**
	 * @return the lotteyNum
	 */
	public int getLotteyNum() {
		return lotteyNum;
	}

	/**
	 * @param lotteyNum the lotteyNum to set
	 */
	public void setLotteyNum(int lotteyNum) {
		this.lotteyNum = lotteyNum;
	}

	/**
	 * @return the user
	 */
	public UserBaseParam getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(UserBaseParam user) {
		this.user = user;
	}
	
	
}
