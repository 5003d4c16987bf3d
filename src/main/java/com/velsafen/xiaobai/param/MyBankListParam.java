package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * Holds the bank card list; it is null until set.
 */
public class MyBankListParam {
	private List<MyBankItemParam> result;

	/**
	 * @return the result
	 */
	public List<MyBankItemParam> getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(List<MyBankItemParam> result) {
		this.result = result;
	}
}
