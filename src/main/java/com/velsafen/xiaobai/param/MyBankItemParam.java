package com.velsafen.xiaobai.param;

/**
 * 我的银行卡
 */
public class MyBankItemParam {

	private String bankPic;

	private String cardNum;

	private int status;

	public String getBankPic() {
		return bankPic;
	}

	public void setBankPic(String bankPic) {
		this.bankPic = bankPic;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
