package com.velsafen.xiaobai.param;

/**
 * 联系人
 */
public class ContractParam {

	private int id;

	private int cId;

	private String name;

	private int sex;

	private String mobile;

	private String email;

	private String birthday;

	private String idCardNum;

	private int idCardTypeId;

	public Integer idType;

	public String IdTypeName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIdCardNum() {
		return idCardNum;
	}

	public void setIdCardNum(String idCardNum) {
		this.idCardNum = idCardNum;
	}

	public int getIdCardTypeId() {
		return idCardTypeId;
	}

	public void setIdCardTypeId(int idCardTypeId) {
		this.idCardTypeId = idCardTypeId;
	}

	public Integer getIdType() {
		return idType;
	}

	public String getIdTypeName() {
		return IdTypeName;
	}
}
