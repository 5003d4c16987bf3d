package com.velsafen.xiaobai.param;

/**
 * 用户信息(服务器返回)
 */
public class UserBaseParam {

	private Integer id;

	private String userName;

	private Integer type;

	private Integer status;

	private Integer provinceId;

	private Integer cityId;

	private String cityName;

	private String provinceName;

	private String password;

	private Integer sex;

	private String mobile;

	private String email;

	private String licenseId;

	private String userNum;

	private String smackId;

	private Integer isPhoneStatus;

	private Integer companyId;

	private Integer bankId;

	private String bankIdNum;

	private String bankName;

	private String userNumPic;

	private String bankUserName;

	private String userPic;

	private String bankPic;

	private Integer bankStatus;

	private String inviteNum;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Integer provinceId) {
		this.provinceId = provinceId;
	}

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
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

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public String getUserNum() {
		return userNum;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}

	public String getSmackId() {
		return smackId;
	}

	public void setSmackId(String smackId) {
		this.smackId = smackId;
	}

	public Integer getIsPhoneStatus() {
		return isPhoneStatus;
	}

	public void setIsPhoneStatus(Integer isPhoneStatus) {
		this.isPhoneStatus = isPhoneStatus;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getBankId() {
		return bankId;
	}

	public void setBankId(Integer bankId) {
		this.bankId = bankId;
	}

	public String getBankIdNum() {
		return bankIdNum;
	}

	public void setBankIdNum(String bankIdNum) {
		this.bankIdNum = bankIdNum;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getUserNumPic() {
		return userNumPic;
	}

	public void setUserNumPic(String userNumPic) {
		this.userNumPic = userNumPic;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getBankPic() {
		return bankPic;
	}

	public void setBankPic(String bankPic) {
		this.bankPic = bankPic;
	}

	public Integer getBankStatus() {
		return bankStatus;
	}

	public void setBankStatus(Integer bankStatus) {
		this.bankStatus = bankStatus;
	}

	public String getInviteNum() {
		return inviteNum;
	}

	public void setInviteNum(String inviteNum) {
		this.inviteNum = inviteNum;
	}
}
