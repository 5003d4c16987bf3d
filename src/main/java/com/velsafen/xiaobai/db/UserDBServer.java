/*
 * Stores and reloads the signed-in user's profile as a single row of the userBaseInfo table, using
 * the open, close, find and deleteTable members and the mSqliteDB handle inherited from
 * DBHelperUtil. Both addUserInfo overloads delete the row whose id equals Constants.userId, then
 * insert a fresh row, so a save replaces the record instead of merging with it. loadUserInfo reads
 * back the row for the same Constants.userId, so that value must be set before either call.
 */
package com.velsafen.xiaobai.db;

import android.content.ContentValues;
import android.content.Context;

import com.android.framework.util.CommonTools;
import com.android.framework.util.IdcardUtils;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserParamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserDBServer extends DBHelperUtil {

	public UserDBServer(Context context) {
		super(context);
	}

	/**
	 * Copies a UserBaseParam into a new row; the id column takes user.getId(), but the delete
	 * before it is keyed on Constants.userId.
	 */
	public void addUserInfo(UserBaseParam user) {
		deleteTable("userBaseInfo", "id=?", new String[] { Constants.userId
				+ "" });
		open();
		ContentValues value = new ContentValues();
		value.put("id", user.getId());
		value.put("userName", user.getUserName());
		value.put("type", user.getType());
		value.put("status", user.getStatus());
		value.put("provinceId", user.getProvinceId());
		value.put("cityId", user.getCityId());
		value.put("cityName", user.getCityName());
		value.put("provinceName", user.getProvinceName());
		value.put("password", user.getPassword());

		value.put("sex", user.getSex());
		value.put("mobile", user.getMobile());
		
		value.put("email", user.getEmail());
		value.put("licenseId", user.getLicenseId());
		// userNum and birthday are written only when the id number is non-blank, and birthday is
		// derived from that number by IdcardUtils; otherwise both columns are left out of the new
		// row.
		if (!CommonTools.isNullOrBlank(user.getUserNum())) {
			value.put("userNum", user.getUserNum());
			value.put("birthday",
					IdcardUtils.getBirthByIdCard(user.getUserNum()));
		}
		value.put("smackId", user.getSmackId());
		value.put("isPhoneStatus", user.getIsPhoneStatus());
		value.put("isAutoExam", user.getIsPhoneStatus());
		value.put("companyId", user.getCompanyId());
		value.put("bankId", user.getBankId());
		value.put("bankTypeId", user.getBankId());
		value.put("bankIdNum", user.getBankIdNum());
		value.put("bankName", user.getBankName());
		value.put("userNumPic", user.getUserNumPic());
		value.put("bankUserName", user.getBankUserName());
		value.put("userPic", user.getUserPic());
		value.put("bankPic", user.getBankPic());
		value.put("bankStatus", user.getBankStatus());
		value.put("inviteNum", user.getInviteNum());
		mSqliteDB.insert("userBaseInfo", null, value);
		close();
	}
	
	/**
	 * Copies a UserParamInfo into a new row. The id is always Constants.userId, and userNum and
	 * birthday are taken as given instead of being derived.
	 */
	public void addUserInfo(UserParamInfo user) {
		deleteTable("userBaseInfo", "id=?", new String[] { Constants.userId
				+ "" });
		open();
		ContentValues value = new ContentValues();
		value.put("id", Constants.userId);
		value.put("userName", user.getUserName());
		value.put("type", user.getType());
		value.put("status", user.getStatus());
		value.put("provinceId", user.getProvinceId());
		value.put("cityId", user.getCityId());
		value.put("cityName", user.getCityName());
		value.put("provinceName", user.getProvinceName());
		value.put("password", user.getPassword());
		
		value.put("sex", user.getSex());
		value.put("mobile", user.getMobile());
		value.put("email", user.getEmail());
		value.put("licenseId", user.getLicenseId());
		value.put("userNum", user.getIdNum());
		value.put("birthday", user.getBirthday());
		
		value.put("smackId", user.getSmackId());
		value.put("isPhoneStatus", user.getIsPhoneStatus());
		value.put("isAutoExam", user.getIsPhoneStatus());
		value.put("companyId", user.getCompanyId());
		// Bank fields are written only when they are positive or non-blank, so a user without bank
		// data leaves those columns empty in the replaced row, and loadUserInfo's null checks then
		// skip them.
		if(user.getBankId() >0){
			value.put("bankId", user.getBankId());
		}
		if(user.getBankTypeId() >0){
			value.put("bankTypeId", user.getBankTypeId());
		}
		if (!CommonTools.isNullOrBlank(user.getBankIdNum())) {
			value.put("bankIdNum", user.getBankIdNum());
		}
		if (!CommonTools.isNullOrBlank(user.getBankName())) {
			value.put("bankName", user.getBankName());
		}
		value.put("userNumPic", user.getUserNumPic());
		if (!CommonTools.isNullOrBlank(user.getBankUserName())) {
			value.put("bankUserName", user.getBankUserName());
		}
		
		value.put("userPic", user.getUserPic());
		value.put("bankPic", user.getBankPic());
		value.put("bankStatus", user.getBankStatus());
		value.put("inviteNum", user.getInviteNum());
		mSqliteDB.insert("userBaseInfo", null, value);
		close();
	}
	
	/**
	 * Returns null when no row matches Constants.userId; otherwise builds a UserParamInfo from the
	 * first matching row.
	 */
	public UserParamInfo loadUserInfo() {
		UserParamInfo userInfo = null;
		ArrayList<HashMap<String, Object>> result = find("userBaseInfo", null,
				"id=?", new String[] { Constants.userId + "" });
		if (null != result && result.size() > 0) {
			for (Iterator<HashMap<String, Object>> iterator = result.iterator(); iterator
					.hasNext();) {
				HashMap<String, Object> map = iterator.next();
				userInfo = new UserParamInfo();
				userInfo.setUserId(Constants.userId);
				userInfo.setUserName(map.get("userName") + "");
				// Each value is turned into a string before parsing, so numeric columns read
				// without a null check must hold a value: a missing one becomes the text "null",
				// which Integer.valueOf cannot parse. A missing text column comes back as "null"
				// in the same way.
				userInfo.setType(Integer.valueOf(map.get("type") + ""));
				userInfo.setStatus(Integer.valueOf(map.get("status") + ""));
				userInfo.setProvinceId(Integer.valueOf(map.get("provinceId")
						+ ""));
				userInfo.setCityId(Integer.valueOf(map.get("cityId") + ""));
				userInfo.setSex(Integer.valueOf(map.get("sex") + ""));
				userInfo.setMobile(map.get("mobile") + "");
				userInfo.setLicenseId(map.get("licenseId") + "");
				userInfo.setBirthday(map.get("birthday") + "");
				userInfo.setEmail(map.get("email") + "");
				userInfo.setSmackId(map.get("smackId") + "");
				userInfo.setIsPhoneStatus(Integer.valueOf(map
						.get("isPhoneStatus") + ""));
				userInfo.setIsAutoExam(Integer.valueOf(map.get("isAutoExam")
						+ ""));
				userInfo.setCompanyId(Integer.valueOf(map.get("companyId") + ""));
				userInfo.setIdNum(map.get("userNum") + "");
				userInfo.setPassword(map.get("password") + "");
				// Unlike the columns above, the bank columns are only copied when present,
				// matching the conditional writes in addUserInfo(UserParamInfo).
				if (null != map.get("bankId")) {
					userInfo.setBankId(Integer.valueOf(map.get("bankId") + ""));
				}
				if (null != map.get("bankIdNum")) {
					userInfo.setBankIdNum(map.get("bankIdNum") + "");
				}
				if (null != map.get("bankName")) {
					userInfo.setBankName(map.get("bankName") + "");
				}
				if (null != map.get("bankUserName")) {
					userInfo.setBankUserName(map.get("bankUserName") + "");
				}
				// bankTypeId is read back from the bankTypeId column.
				if (null != map.get("bankTypeId")) {
					userInfo.setBankTypeId(Integer.valueOf(map.get("bankTypeId")
							+ ""));
				}
				userInfo.setCityId(Integer.valueOf(map.get("cityId") + ""));
				userInfo.setCityName(map.get("cityName") + "");
				userInfo.setProvinceId(Integer.valueOf(map.get("provinceId")
						+ ""));
				userInfo.setProvinceName(map.get("provinceName") + "");
				userInfo.setUserPic(map.get("userPic") + "");
				userInfo.setUserNumPic(map.get("userNumPic") + "");
				userInfo.setBankPic(map.get("bankPic") + "");
				userInfo.setBankStatus(Integer.valueOf(map.get("bankStatus")+""));
				userInfo.setInviteNum(map.get("inviteNum")+"");
				// Only the first row is used, since each save leaves at most one row per id.
				break;
			}
		}
		return userInfo;
	}
}
