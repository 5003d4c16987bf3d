/*
 * Carries one purchase condition of an insurance product: its money rule, age bounds, day bounds
 * and the group it belongs to. Fields have plain accessors with no checks, so unset ints and
 * doubles read as 0.
 */
package com.velsafen.xiaobai.param;

public class ConditParam {
	/**
	 * id
	 */
	private int id;
	
	/**
	 * 保单ID
	 */
	private int insureId;

	/**
	 * 是否金额条件，0表示否 ， 1表示是
	 */
	private int moneyType;
	
	/**
	 * 条件内容
	 */
	private String condiContent;
	
	/**
	 * 条件金额
	 */
	private double sellMoney;
	
	/**
	 * 条件支付方式，1是限额支付，2是百分比
	 */
	private int moneyUnit;
	
	/**
	 * 限 额支付 即金额（00—√） ，百分比 即0—100
	 */
	private int moneyNum;
	
	/**
	 * Read with minAgeType: minAge 30 with minAgeType 2 means 30 days, with minAgeType 1 means 30
	 * years; an unset type of 0 matches neither.
	 */
	private int minAge;
	
	private double beginMoney;

	/**
	 * Paired with maxAgeType the same way minAge pairs with minAgeType.
	 */
	private int maxAge;
	
	/**
	 *  ageType 类型 1年龄 2天
	 */
	private int minAgeType;
	
	/**
	 *  ageType 类型 1年龄 2天
	 */
	private int maxAgeType;
	
	/**
	 * Separate from sellMoney and beginMoney; its accessors keep the same spelling, getMoeny and
	 * setMoeny.
	 */
	private double moeny;

	/**
	 * minDate and maxDate are whole ints with no unit or range fixed in this class.
	 */
	private int minDate;
	
	private int maxDate;
	
	/**
	 * 是一组条件索引
	 */
	private int parentId;
	
	/**
	 * 保单号
	 */
	private String insuCompanyCode;

	
	
	
	public int getMinAge() {
		return minAge;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public int getMinAgeType() {
		return minAgeType;
	}

	public void setMinAgeType(int minAgeType) {
		this.minAgeType = minAgeType;
	}

	public int getMaxAgeType() {
		return maxAgeType;
	}

	public void setMaxAgeType(int maxAgeType) {
		this.maxAgeType = maxAgeType;
	}

	public double getBeginMoney() {
		return beginMoney;
	}

	public void setBeginMoney(double beginMoney) {
		this.beginMoney = beginMoney;
	}

	public int getMoneyUnit() {
		return moneyUnit;
	}

	public void setMoneyUnit(int moneyUnit) {
		this.moneyUnit = moneyUnit;
	}

	/**
	 * An int, so when moneyUnit is 2 the percentage holds whole values 0 to 100 only; 12.5 cannot
	 * be stored.
	 */
	public int getMoneyNum() {
		return moneyNum;
	}

	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInsureId() {
		return insureId;
	}

	public void setInsureId(int insureId) {
		this.insureId = insureId;
	}

	/**
	 * Returns 0 both for a condition that is not about money and for a field never set.
	 */
	public int getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}

	public double getSellMoney() {
		return sellMoney;
	}

	public void setSellMoney(double sellMoney) {
		this.sellMoney = sellMoney;
	}

	public String getCondiContent() {
		return condiContent;
	}

	public void setCondiContent(String condiContent) {
		this.condiContent = condiContent;
	}

	public double getMoeny() {
		return moeny;
	}

	public void setMoeny(double moeny) {
		this.moeny = moeny;
	}

	public int getMinDate() {
		return minDate;
	}

	public void setMinDate(int minDate) {
		this.minDate = minDate;
	}

	public int getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(int maxDate) {
		this.maxDate = maxDate;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/**
	 * @return the insuCompanyCode
	 */
	public String getInsuCompanyCode() {
		return insuCompanyCode;
	}

	/**
	 * @param insuCompanyCode the insuCompanyCode to set
	 */
	public void setInsuCompanyCode(String insuCompanyCode) {
		this.insuCompanyCode = insuCompanyCode;
	}

}
