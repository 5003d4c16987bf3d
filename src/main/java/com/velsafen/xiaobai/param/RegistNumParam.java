/*
 * Pairs an ivcode string with an int count, num, which defaults to 0 until set.
 */
package com.velsafen.xiaobai.param;

public class RegistNumParam {

	private String ivcode;
	private int num;
	public String getIvcode() {
		return ivcode;
	}
	public void setIvcode(String ivcode) {
		this.ivcode = ivcode;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
	
	
}
