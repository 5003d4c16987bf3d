package com.velsafen.xiaobai.param;

import java.util.List;

public class ContractListParam {
private List<ContractParam> result;
	/**
	 * Second list of the same item type, kept separate from result.
	 */
	private List<ContractParam> result0;

	/**
	 * @return the result
	 */
	public List<ContractParam> getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(List<ContractParam> result) {
		this.result = result;
	}

	/**
	 * @return the result0
	 */
	public List<ContractParam> getResult0() {
		return result0;
	}

	/**
	 * @param result0 the result0 to set
	 */
	public void setResult0(List<ContractParam> result0) {
		this.result0 = result0;
	}
}
