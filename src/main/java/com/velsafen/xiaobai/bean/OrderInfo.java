package com.velsafen.xiaobai.bean;

import com.velsafen.xiaobai.param.InsureTypeParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 订单(投保人、产品与被保人)
 */
public class OrderInfo {

	private int orderId;

	private String orderIdNum;

	private int orderStatus;

	private int sellId;

	private String productName;

	private int productType;

	private int isGroup;

	private int moneyType;

	private Double money;

	private String conditContent;

	private Calendar startTime;

	private Calendar endTime;

	private String accode;

	private String pdfurl;

	private int insuranStatus;

	private int beneficialType;

	private int phUserId;

	private String name;

	private int sex;

	private String birthday;

	private String mobile;

	private String email;

	private int idType;

	private int idTypeId;

	private String idTypeName;

	private String idNum;

	private int reship;

	private List<InsureTypeParam> typeInsuranceList;

	private HashMap<String, String> orderExtentInfo;

	private List<InsurenUserInfo> userList = new ArrayList<InsurenUserInfo>();

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderIdNum() {
		return orderIdNum;
	}

	public void setOrderIdNum(String orderIdNum) {
		this.orderIdNum = orderIdNum;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getSellId() {
		return sellId;
	}

	public void setSellId(int sellId) {
		this.sellId = sellId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

	public int getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public String getConditContent() {
		return conditContent;
	}

	public void setConditContent(String conditContent) {
		this.conditContent = conditContent;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public String getAccode() {
		return accode;
	}

	public void setAccode(String accode) {
		this.accode = accode;
	}

	public String getPdfurl() {
		return pdfurl;
	}

	public void setPdfurl(String pdfurl) {
		this.pdfurl = pdfurl;
	}

	public int getInsuranStatus() {
		return insuranStatus;
	}

	public void setInsuranStatus(int insuranStatus) {
		this.insuranStatus = insuranStatus;
	}

	public int getBeneficialType() {
		return beneficialType;
	}

	public void setBeneficialType(int beneficialType) {
		this.beneficialType = beneficialType;
	}

	public int getPhUserId() {
		return phUserId;
	}

	public void setPhUserId(int phUserId) {
		this.phUserId = phUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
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

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getIdTypeId() {
		return idTypeId;
	}

	public void setIdTypeId(int idTypeId) {
		this.idTypeId = idTypeId;
	}

	public String getIdTypeName() {
		return idTypeName;
	}

	public void setIdTypeName(String idTypeName) {
		this.idTypeName = idTypeName;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public int getReship() {
		return reship;
	}

	public void setReship(int reship) {
		this.reship = reship;
	}

	public List<InsureTypeParam> getTypeInsuranceList() {
		return typeInsuranceList;
	}

	public void setTypeInsuranceList(List<InsureTypeParam> typeInsuranceList) {
		this.typeInsuranceList = typeInsuranceList;
	}

	public HashMap<String, String> getOrderExtentInfo() {
		return orderExtentInfo;
	}

	public void setOrderExtentInfo(HashMap<String, String> orderExtentInfo) {
		this.orderExtentInfo = orderExtentInfo;
	}

	public List<InsurenUserInfo> getUserList() {
		return userList;
	}
}
