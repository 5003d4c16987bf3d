/*
 * Plain data holder for a score summary: a success flag, an int total, an int usable score, a bank
 * status code and two double amounts. Accessors store and return values unchanged; ScoreListParam
 * holds a list of these.
 */
package com.velsafen.xiaobai.param;

/**
 * 积分
 */
@SuppressWarnings("serial")
public class ScoreParam {

	/**
	 * Defaults to false, so an instance that was never filled in reads as unsuccessful.
	 */
	private boolean success;
	private int sumscore;// 总积分
	/**
	 * Kept as an int like sumscore, while the monthly total and encourage are doubles and may
	 * carry fractions.
	 */
	private int canuserscore;
	/**
	 * An int code that defaults to 0 when never set.
	 */
	private int userBankStatus;
	/**
	 * 本月累计
	 */
	private double currentMonthTotalScore;
	/**
	 * 鼓励奖
	 */
	private double encourage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getSumscore() {
		return sumscore;
	}

	public void setSumscore(int sumscore) {
		this.sumscore = sumscore;
	}

	public int getCanuserscore() {
		return canuserscore;
	}

	public void setCanuserscore(int canuserscore) {
		this.canuserscore = canuserscore;
	}

	public double getCurrentMonthTotalScore() {
		return currentMonthTotalScore;
	}

	public void setCurrentMonthTotalScore(double currentMonthTotalScore) {
		this.currentMonthTotalScore = currentMonthTotalScore;
	}

	public double getEncourage() {
		return encourage;
	}

	public void setEncourage(double encourage) {
		this.encourage = encourage;
	}


	public int getUserBankStatus() {
		return userBankStatus;
	}

	public void setUserBankStatus(int userBankStatus) {
		this.userBankStatus = userBankStatus;
	}

}
