/*
 * Holds one order with the policy, product, condition and personal details tied to it, as plain
 * fields with accessors and no validation. Ids are kept apart: oid for the order, id for the
 * policy and insureId for the product. payMoney and goodsMoney are boxed Double and can be null,
 * while sellMoney is a primitive double. toString joins every field into one line.
 */
package com.velsafen.xiaobai.param;

import java.util.List;

/**
 * 订单信息
 */
public class OrderInfoParam {
	/**
	 * 订单的ID
	 */
	private int oid;
	
	/**
	 * 订单状态，1表示未支付，2表示 已支付，3表示 已履约，4取消订单，5申请退单（已支付后），6退单成功（已支付后）
	 */
	private int orderStatus;

	/**
	 * 支付金额
	 */
	private Double payMoney;

	/**
	 * 是否已转为保单 0表示未转为保单，1表示已转为保单
	 */
	private int isInsuredStatus;

	/**
	 * 订单号
	 */
	private String orderIdNum;

	/**
	 * 是否集团单，0不是集团，1集团
	 */
	private int isGroup;
	
	/**
	 * issueDate, effectiveDate and expireDate stay strings; nothing here parses or compares them.
	 */
	private String issueDate;
	
	private String effectiveDate;
	
	private String expireDate;
	
	private String accode;
	
	/**
	 * Stored as given; this class neither builds nor checks the address.
	 */
	private String pdfUrl;

	/**
	 * 保单的ID
	 */
	private int id;

	/**
	 * 产品ID
	 */
	private int insureId;

	/**
	 * 产品名称
	 */
	private String name;

	/**
	 * 保险公司ID
	 */
	private int insCompanyId;

	/**
	 * 保险公司短名称
	 */
	private String shortName;

	/**
	 * 条件内容
	 */
	private String condiContent;

	/**
	 * 是否条件金额，0表示否 1表示是
	 */
	private int moneyType;

	/**
	 * 条件金额
	 */
	private double sellMoney;

	/**
	 * 保单ID
	 */
	private String insuCompanyCode;

	/**
	 * 最小可投保天数
	 */
	private int minDate;

	/**
	 * 投保人，被投保人
	 */
	private String username;
	/**
	 * sex is a String, while idtype, phType and reship are ints whose allowed values are not
	 * defined here; unset ints read as 0.
	 */
	private String sex;
	private String mobile;
	private String email;
	private int idtype;
	private String idnumber;
	/**
	 * Spelled brithday, matching getBrithday and setBrithday.
	 */
	private String brithday;
	private int phType;
	private int reship;
	
	/**
	 * ageType 类型 1年龄 2天
	 */
	private int ageType;
	
	/**
	 * Null until setEnsureList runs; no empty default is created.
	 */
	private List<InsureTypeParam> ensureList;
	
	/**
	 * Each entry holds a type with a properKey and properValue pair; the list is null until set.
	 */
	private List<OrderExtendInfoParam> orderExtendInfo;
	
	/**
	 * Boxed like payMoney, so it can be null; unboxing a null into a double throws
	 * NullPointerException.
	 */
	private Double goodsMoney;
	
	/**
	 * An int code with no values defined here; 0 when unset.
	 */
	private int productType;
	
	/**
	 * 大金额拆小金额之间的ID
	 */
	private long sellInsureId;
	
	private String cardNum;
	
	private String ncname;
	
	/**
	 * Integer rather than int, so an absent value stays null instead of 0.
	 */
	private Integer wstatus;
	
	
	/**
	 * Uses the same encoding as the condition age types, 1 for years and 2 for days; 0 means
	 * unset.
	 */
	public int getAgeType() {
		return ageType;
	}

	public void setAgeType(int ageType) {
		this.ageType = ageType;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}
	
	/**
	 * Codes 1 to 6 as listed on the field; 0 comes back when the status was never set, which
	 * matches none of them.
	 */
	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Can return null, so check before unboxing or comparing amounts.
	 */
	public Double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}

	/**
	 * 0 for not yet a policy, 1 for converted; a field never set also reads as 0.
	 */
	public int getIsInsuredStatus() {
		return isInsuredStatus;
	}

	public void setIsInsuredStatus(int isInsuredStatus) {
		this.isInsuredStatus = isInsuredStatus;
	}

	public String getOrderIdNum() {
		return orderIdNum;
	}

	public void setOrderIdNum(String orderIdNum) {
		this.orderIdNum = orderIdNum;
	}

	/**
	 * 1 means a group order; 0 covers both a non-group order and a field never set.
	 */
	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getAccode() {
		return accode;
	}

	public void setAccode(String accode) {
		this.accode = accode;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getInsCompanyId() {
		return insCompanyId;
	}

	public void setInsCompanyId(int insCompanyId) {
		this.insCompanyId = insCompanyId;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getCondiContent() {
		return condiContent;
	}

	public void setCondiContent(String condiContent) {
		this.condiContent = condiContent;
	}

	public int getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}

	/**
	 * Primitive double, so a missing amount reads as 0.0 rather than null, unlike payMoney.
	 */
	public double getSellMoney() {
		return sellMoney;
	}

	public void setSellMoney(double sellMoney) {
		this.sellMoney = sellMoney;
	}

	public String getInsuCompanyCode() {
		return insuCompanyCode;
	}

	public void setInsuCompanyCode(String insuCompanyCode) {
		this.insuCompanyCode = insuCompanyCode;
	}

	public int getMinDate() {
		return minDate;
	}

	public void setMinDate(int minDate) {
		this.minDate = minDate;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIdtype() {
		return idtype;
	}

	public void setIdtype(int idtype) {
		this.idtype = idtype;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getBrithday() {
		return brithday;
	}

	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}

	public int getPhType() {
		return phType;
	}

	public void setPhType(int phType) {
		this.phType = phType;
	}

	public int getReship() {
		return reship;
	}

	public void setReship(int reship) {
		this.reship = reship;
	}
	
	public List<InsureTypeParam> getEnsureList() {
		return ensureList;
	}

	public void setEnsureList(List<InsureTypeParam> ensureList) {
		this.ensureList = ensureList;
	}
	
	public Double getGoodsMoney() {
		return goodsMoney;
	}

	public void setGoodsMoney(Double goodsMoney) {
		this.goodsMoney = goodsMoney;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	/**
	 * @return the orderExtendInfo
	 */
	public List<OrderExtendInfoParam> getOrderExtendInfo() {
		return orderExtendInfo;
	}

	/**
	 * @param orderExtendInfo the orderExtendInfo to set
	 */
	public void setOrderExtendInfo(List<OrderExtendInfoParam> orderExtendInfo) {
		this.orderExtendInfo = orderExtendInfo;
	}

	/**
	 * @return the sellInsureId
	 */
	public long getSellInsureId() {
		// A long, unlike the int ids, so values above 2147483647 fit here.
		return sellInsureId;
	}

	/**
	 * @param sellInsureId the sellInsureId to set
	 */
	public void setSellInsureId(long sellInsureId) {
		this.sellInsureId = sellInsureId;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getNcname() {
		return ncname;
	}

	public void setNcname(String ncname) {
		this.ncname = ncname;
	}

	/**
	 * Can return null; auto-unboxing it into an int throws NullPointerException.
	 */
	public Integer getWstatus() {
		return wstatus;
	}

	public void setWstatus(Integer wstatus) {
		this.wstatus = wstatus;
	}

	/**
	 * Prints every field, lists through their own toString and nulls as "null"; the last three
	 * appear as wstatus, ncname, cardNum, the reverse of their declaration order. Contact and ID
	 * fields are included, so the string carries them wherever it is written.
	 */
	@Override
	public String toString() {
		return "OrderInfoParam [oid=" + oid
				+ ", orderStatus=" + orderStatus + ", payMoney=" + payMoney
				+ ", isInsuredStatus=" + isInsuredStatus + ", orderIdNum="
				+ orderIdNum + ", isGroup=" + isGroup + ", issueDate="
				+ issueDate + ", effectiveDate=" + effectiveDate
				+ ", expireDate=" + expireDate + ", accode=" + accode
				+ ", pdfUrl=" + pdfUrl + ", id=" + id + ", insureId="
				+ insureId + ", name=" + name + ", insCompanyId="
				+ insCompanyId + ", shortName=" + shortName
				+ ", condiContent=" + condiContent + ", moneyType="
				+ moneyType + ", sellMoney=" + sellMoney + ", insuCompanyCode="
				+ insuCompanyCode + ", minDate=" + minDate + ", username="
				+ username + ", sex=" + sex + ", mobile=" + mobile
				+ ", email=" + email + ", idtype=" + idtype + ", idnumber="
				+ idnumber + ", brithday=" + brithday + ", phType=" + phType
				+ ", reship=" + reship + ", ageType=" + ageType
				+ ", ensureList=" + ensureList + ", goodsMoney=" + goodsMoney
				+ ", productType=" + productType + ", sellInsureId="
				+ sellInsureId + ", orderExtendInfo=" + orderExtendInfo
				+ ", wstatus=" + wstatus + ", ncname=" + ncname + ", cardNum="
				+ cardNum + "]";
	}
	
	

}
