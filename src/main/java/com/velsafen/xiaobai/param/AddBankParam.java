package com.velsafen.xiaobai.param;

/**
 * 上传银行卡/证件照片的返回结果
 */
public class AddBankParam {

	private boolean success;

	private boolean isAdd;

	private int id;

	private String bankPic;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBankPic() {
		return bankPic;
	}

	public void setBankPic(String bankPic) {
		this.bankPic = bankPic;
	}
}
