package com.velsafen.xiaobai.param;

/**
 * One extra key and value pair attached to an order, with a type code.
 */
public class OrderExtendInfoParam {
	private int type;
	private String properValue;
	private String properKey;
	
	/**
	 * @return the properValue
	 */
	public String getProperValue() {
		return properValue;
	}
	/**
	 * @param properValue the properValue to set
	 */
	public void setProperValue(String properValue) {
		this.properValue = properValue;
	}
	/**
	 * @return the properKey
	 */
	public String getProperKey() {
		return properKey;
	}
	/**
	 * @param properKey the properKey to set
	 */
	public void setProperKey(String properKey) {
		this.properKey = properKey;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	
	
}
