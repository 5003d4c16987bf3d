package com.velsafen.xiaobai.param;

/**
 * Withdrawal figures for a user; amounts are held as long and counts as int.
 */
public class InitTXParam {
	private UserBaseParam user;
	
	private long currentMonthTotalScore;  //当月已提现最终金额
	
	private int tixianNum;  //提现次数
	
	private int tixianDayNum;  //日提现次数
	
	/**
	 * Named canUserScore in this form; the accessors follow that name.
	 */
	private long canUserScore; //可用易豆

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

	/**
	 * @return the currentMonthTotalScore
	 */
	public long getCurrentMonthTotalScore() {
		return currentMonthTotalScore;
	}

	/**
	 * @param currentMonthTotalScore the currentMonthTotalScore to set
	 */
	public void setCurrentMonthTotalScore(long currentMonthTotalScore) {
		this.currentMonthTotalScore = currentMonthTotalScore;
	}

	/**
	 * @return the tixianNum
	 */
	public int getTixianNum() {
		return tixianNum;
	}

	/**
	 * @param tixianNum the tixianNum to set
	 */
	public void setTixianNum(int tixianNum) {
		this.tixianNum = tixianNum;
	}

	/**
	 * @return the tixianDayNum
	 */
	public int getTixianDayNum() {
		return tixianDayNum;
	}

	/**
	 * @param tixianDayNum the tixianDayNum to set
	 */
	public void setTixianDayNum(int tixianDayNum) {
		this.tixianDayNum = tixianDayNum;
	}

	/**
	 * @return the canUserScore
	 */
	public long getCanUserScore() {
		return canUserScore;
	}

	/**
	 * @param canUserScore the canUserScore to set
	 */
	public void setCanUserScore(long canUserScore) {
		this.canUserScore = canUserScore;
	}
	
	
}
