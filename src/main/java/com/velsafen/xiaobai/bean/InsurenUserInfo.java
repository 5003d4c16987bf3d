package com.velsafen.xiaobai.bean;

/**
 * 被保人
 */
public class InsurenUserInfo {

	private String name;

	private String idNum;

	private Integer idType;

	private Integer idTypeId;

	private String idTypeName;

	private int sex;

	private String birthday;

	private String mobile;

	private String email;

	private int reship;

	private int insuranStatus;

	private String accode;

	private String pdf;

	private boolean valid;

	private boolean add;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public Integer getIdType() {
		return idType;
	}

	public void setIdType(Integer idType) {
		this.idType = idType;
	}

	public Integer getIdTypeId() {
		return idTypeId;
	}

	public void setIdTypeId(Integer idTypeId) {
		this.idTypeId = idTypeId;
	}

	public String getIdTypeName() {
		return idTypeName;
	}

	public void setIdTypeName(String idTypeName) {
		this.idTypeName = idTypeName;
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

	public int getReship() {
		return reship;
	}

	public void setReship(int reship) {
		this.reship = reship;
	}

	public int getInsuranStatus() {
		return insuranStatus;
	}

	public void setInsuranStatus(int insuranStatus) {
		this.insuranStatus = insuranStatus;
	}

	public String getAccode() {
		return accode;
	}

	public void setAccode(String accode) {
		this.accode = accode;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
