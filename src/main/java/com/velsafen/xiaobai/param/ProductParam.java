/*
 * Plain data holder describing one product, with ids, company code, money and sales figures, age
 * and date limits, display text, logos and a nested list of InsureTypeParam entries. Each accessor
 * stores or returns its field unchanged, with no range check and no derived value, so any meaning
 * of the int codes lives outside this class. ProductListParam carries a list of these as its
 * result, and UpdateOrderParam carries one as productInfo.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 产品实体参数
 */
public class ProductParam {
	/**
	 * ageType, minAgeType and maxAgeType are separate int codes beside minAge and maxAge; nothing
	 * here checks that minAge is at most maxAge.
	 */
	private int ageType;
	/**
	 * beginMoney, sellMoney and moeny are doubles that default to 0.0 when never set, so an unset
	 * amount reads the same as a real zero.
	 */
	private double beginMoney;
	private int insureId;
	private String name;
	private int moneyType;
	private int hot;
	private double sellMoney;
	private int moneyUnit;
	private int moneyNum;
	private double moeny;
	private String insuCompanyCode;
	/**
	 * maxDate and minDate are plain ints with no check that minDate stays at or below maxDate.
	 */
	private int maxDate;
	private int sellNum;
	private String condiContent;// 投保条件
	private String suit;// 适合人群
	private int minAge;
	private int maxAge;
	private int minAgeType;
	private int maxAgeType;
	private String logo;// 大地址
	private String clogo;// 小地址
	private int insCompanyId;
	private String dueTime;// 缴费期限
	private int type;// 险种类型
	private String shortName;
	private String introduce;// 产品介绍
	private int explainId;// 条款切片id
	private int minDate;
	private int isShow;
	/**
	 * The only field holding nested objects; getEnsureList returns this same reference rather than
	 * a copy, so edits through it change this object, and it stays null until set.
	 */
	private List<InsureTypeParam> ensureList;
	/**
	 * Primitive id defaults to 0 when absent, so an unset id reads as 0.
	 */
	private int id;
	private int isHasSon;
	/**
	 * Boxed, unlike the other ids, so null can mark no parent; assigning a null getParentId() to
	 * an int throws NullPointerException.
	 */
	private Integer parentId;
	/**
	 * Like the other int flags it defaults to 0 when never set.
	 */
	private int isGroup;// 是否是团体险

	public int getAgeType() {
		return ageType;
	}

	public void setAgeType(int ageType) {
		this.ageType = ageType;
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

	public int getIsHasSon() {
		return isHasSon;
	}

	public void setIsHasSon(int isHasSon) {
		this.isHasSon = isHasSon;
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

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getInsCompanyId() {
		return insCompanyId;
	}

	public void setInsCompanyId(int insCompanyId) {
		this.insCompanyId = insCompanyId;
	}

	public String getDueTime() {
		return dueTime;
	}

	public void setDueTime(String dueTime) {
		this.dueTime = dueTime;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getClogo() {
		return clogo;
	}

	public void setClogo(String clogo) {
		this.clogo = clogo;
	}

	public int getExplainId() {
		return explainId;
	}

	public void setExplainId(int explainId) {
		this.explainId = explainId;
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

	public List<InsureTypeParam> getEnsureList() {
		return ensureList;
	}

	public void setEnsureList(List<InsureTypeParam> ensureList) {
		this.ensureList = ensureList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
