/*
 * Plain data holder for one product as returned by a product query, close to ProductParam but with
 * productType, an ensureShowList of EnsureShowParam and a public isSearch flag. Accessors store
 * and return fields unchanged, and toString prints every field including isSearch.
 * SearchProductListParam carries a list of these as its result.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 查询产品
 */
public class SearchProductParam {

	private int id;
	private String name;
	private int moneyType;
	/**
	 * An int here, where ProductParam uses Integer, so a missing parent reads as 0 instead of
	 * null.
	 */
	private int parentId;
	private int ageType;
	private int productType;
	private int insureId;
	private int hot;
	private int isHasSon;
	/**
	 * Money amounts are doubles and default to 0.0, so unset and zero look alike.
	 */
	private double sellMoney;
	private double moeny;
	private String insuCompanyCode;
	private int maxDate;
	private int sellNum;
	private String condiContent;
	private String suit;
	/**
	 * No check keeps minAge at or below maxAge; the age type codes sit beside them.
	 */
	private int minAge;
	private int maxAge;
	private int minAgeType;
	private int maxAgeType;
	private String dueTime;
	private String clogo;
	private int minDate;
	private int isShow;
	private double beginMoney;
	private int moneyUnit;
	private int moneyNum;
	/**
	 * Public with no accessor, so it is read and written directly; it starts false and is the only
	 * field given an initial value.
	 */
	public boolean isSearch = false;
	/**
	 * Null until set; getEnsureShowList returns this same list reference, not a copy.
	 */
	private List<EnsureShowParam> ensureShowList;
	
	public int getInsureId() {
		return insureId;
	}
	public void setInsureId(int insureId) {
		this.insureId = insureId;
	}
	public int getAgeType() {
		return ageType;
	}
	public void setAgeType(int ageType) {
		this.ageType = ageType;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int getIsHasSon() {
		return isHasSon;
	}
	public void setIsHasSon(int isHasSon) {
		this.isHasSon = isHasSon;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMoneyType() {
		return moneyType;
	}
	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}
	public int getHot() {
		return hot;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public double getSellMoney() {
		return sellMoney;
	}
	public void setSellMoney(double sellMoney) {
		this.sellMoney = sellMoney;
	}
	public double getMoeny() {
		return moeny;
	}
	public void setMoeny(double moeny) {
		this.moeny = moeny;
	}
	public String getInsuCompanyCode() {
		return insuCompanyCode;
	}
	public void setInsuCompanyCode(String insuCompanyCode) {
		this.insuCompanyCode = insuCompanyCode;
	}
	public int getMaxDate() {
		return maxDate;
	}
	public void setMaxDate(int maxDate) {
		this.maxDate = maxDate;
	}
	public int getSellNum() {
		return sellNum;
	}
	public void setSellNum(int sellNum) {
		this.sellNum = sellNum;
	}
	public String getCondiContent() {
		return condiContent;
	}
	public void setCondiContent(String condiContent) {
		this.condiContent = condiContent;
	}
	public String getSuit() {
		return suit;
	}
	public void setSuit(String suit) {
		this.suit = suit;
	}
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

	public String getDueTime() {
		return dueTime;
	}
	public void setDueTime(String dueTime) {
		this.dueTime = dueTime;
	}
	public String getClogo() {
		return clogo;
	}
	public void setClogo(String clogo) {
		this.clogo = clogo;
	}
	
	
	public int getMinDate() {
		return minDate;
	}
	public void setMinDate(int minDate) {
		this.minDate = minDate;
	}
	public int getIsShow() {
		return isShow;
	}
	public void setIsShow(int isShow) {
		this.isShow = isShow;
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
	public int getMoneyNum() {
		return moneyNum;
	}
	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}
	public List<EnsureShowParam> getEnsureShowList() {
		return ensureShowList;
	}
	public void setEnsureShowList(List<EnsureShowParam> ensureShowList) {
		this.ensureShowList = ensureShowList;
	}
	public int getProductType() {
		return productType;
	}
	public void setProductType(int productType) {
		this.productType = productType;
	}
	/**
	 * Concatenates every field in a fixed order; a null String prints as null and the list prints
	 * through its own toString, so id 5 with no name gives "SearchProductParam [id=5, name=null,
	 * ...". A new field shows up here only once added to this string.
	 */
	@Override
	public String toString() {
		return "SearchProductParam [id=" + id + ", name=" + name + ", moneyType=" + moneyType + ", insureId="
				+ insureId + ", hot=" + hot + ", isHasSon=" + isHasSon + ", sellMoney=" + sellMoney + ", moeny="
				+ moeny + ", insuCompanyCode=" + insuCompanyCode + ", maxDate=" + maxDate + ", sellNum=" + sellNum
				+ ", condiContent=" + condiContent + ", suit=" + suit + ", minAge=" + minAge + ", maxAge=" + maxAge
				+ ", minAgeType=" + minAgeType + ", maxAgeType=" + maxAgeType + ", dueTime=" + dueTime + ", clogo="
				+ clogo + ", minDate=" + minDate + ", isShow=" + isShow + ", beginMoney=" + beginMoney + ", moneyUnit="
				+ moneyUnit + ", moneyNum=" + moneyNum + ", ageType=" + ageType + ", parentId=" + parentId
				+ ", ensureShowList=" + ensureShowList +", productType=" + productType + ", isSearch=" + isSearch + "]";
	}
	
}
