package com.velsafen.xiaobai.param;

/**
 * 当前登录用户信息
 */
public class UserParamInfo {

	private int userId;

	private String userName;

	private int type;

	private int status;

	private int provinceId;

	private int cityId;

	private String cityName;

	private String provinceName;

	private String password;

	private int sex;

	private String mobile;

	private String email;

	private String licenseId;

	private String idNum;

	private String birthday;

	private String smackId;

	private int isPhoneStatus;

	private int isAutoExam;

	private int companyId;

	private int bankId;

	private int bankTypeId;

	private String bankIdNum;

	private String bankName;

	private String bankUserName;

	private String userNumPic;

	private String userPic;

	private String bankPic;

	private int bankStatus;

	private String inviteNum;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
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

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSmackId() {
		return smackId;
	}

	public void setSmackId(String smackId) {
		this.smackId = smackId;
	}

	public int getIsPhoneStatus() {
		return isPhoneStatus;
	}

	public void setIsPhoneStatus(int isPhoneStatus) {
		this.isPhoneStatus = isPhoneStatus;
	}

	public int getIsAutoExam() {
		return isAutoExam;
	}

	public void setIsAutoExam(int isAutoExam) {
		this.isAutoExam = isAutoExam;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public int getBankTypeId() {
		return bankTypeId;
	}

	public void setBankTypeId(int bankTypeId) {
		this.bankTypeId = bankTypeId;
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

	public String getBankUserName() {
		return bankUserName;
	}

	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}

	public String getUserNumPic() {
		return userNumPic;
	}

	public void setUserNumPic(String userNumPic) {
		this.userNumPic = userNumPic;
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

	public int getBankStatus() {
		return bankStatus;
	}

	public void setBankStatus(int bankStatus) {
		this.bankStatus = bankStatus;
	}

	public String getInviteNum() {
		return inviteNum;
	}

	public void setInviteNum(String inviteNum) {
		this.inviteNum = inviteNum;
	}
}
