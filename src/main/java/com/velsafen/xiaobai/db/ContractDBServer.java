/*
 * Keeps a local SQLite table of contacts, contractUserInfo, in step with the server. Each add or
 * update method first writes the row for the logged-in owner (Constants.userId), then posts the
 * same person's details to a linkman endpoint under Constants.appUrl. The three addContract
 * overloads take different input beans but share one pattern. They look up an existing row by id
 * type id, id number and owner, then update it or insert a new one, between open() and close()
 * inherited from DBHelperUtil. Reads go through the inherited find, which yields rows as maps of
 * column name to value, and are turned into ContractInfo objects.
 */
package com.velsafen.xiaobai.db;

import android.content.ContentValues;
import android.content.Context;

import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.bean.ContractInfo;
import com.velsafen.xiaobai.bean.InsurenUserInfo;
import com.velsafen.xiaobai.bean.OrderInfo;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.POSTModelService;
import com.velsafen.xiaobai.param.ContractParam;
import com.velsafen.xiaobai.param.UserLinkManParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 联系人数据库操作方法类
public class ContractDBServer extends DBHelperUtil {
	/**
	 * Kept so the network requests started by the add and update methods can be given a Context.
	 */
	private Context mContext;

	public ContractDBServer(Context ctx) {
		super(ctx);
		this.mContext = ctx;
	}

	// 添加联系人
	public void addContract(OrderInfo info) {
		// Any exception, from the database or from building the request, is printed and swallowed,
		// so callers get no sign of failure.
		try {
			// Nothing happens without a logged-in user. An id type id of 0 or less also skips both
			// the local write and the server request.
			if (Constants.user != null) {
				if (info.getIdTypeId() > 0) {
					// The lookup key is the triple of id type id, id number and owner, and it
					// decides below whether the row is updated or inserted. The lookup runs before
					// this method's own open().
					ArrayList<HashMap<String, Object>> result = this.find("contractUserInfo", null, "idTypeid=? and idNum=? and userId=?", new String[] { info.getIdTypeId() + "", info.getIdNum(), Constants.userId + "" });
					open();
					ContentValues values = new ContentValues();
					values.put("userId", Constants.userId);
					// Only fields that carry a value go into the row: strings must be non-blank
					// and numbers above -1, so on update absent fields keep their stored values.
					// Here a phUserId of 0 or more is also written as the row id.
					if (info.getPhUserId() > -1) {
						values.put("id", info.getPhUserId());
					}
					if (!CommonTools.isNullOrBlank(info.getName())) {
						values.put("name", info.getName());
					}
					if (info.getIdType() > -1) {
						values.put("idType", info.getIdType());
					}
					if (info.getIdTypeId() > -1) {
						values.put("idTypeid", info.getIdTypeId());
					}
					if (!CommonTools.isNullOrBlank(info.getIdTypeName())) {
						values.put("idTypeName", info.getIdTypeName());
					}
					if (!CommonTools.isNullOrBlank(info.getBirthday())) {
						values.put("birthday", info.getBirthday());
					}

					if (!CommonTools.isNullOrBlank(info.getMobile())) {
						values.put("mobile", info.getMobile());
					}
					if (!CommonTools.isNullOrBlank(info.getEmail())) {
						values.put("email", info.getEmail());
					}
					if (info.getSex() > -1) {
						values.put("sex", info.getSex());
					}
					if (!CommonTools.isNullOrBlank(info.getIdNum())) {
						values.put("idNum", info.getIdNum());
					}
					// When a matching row exists but the id number is blank, no update is issued,
					// though the server request below still starts.
					if (result != null && result.size() > 0) {
						if (!CommonTools.isNullOrBlank(info.getIdNum())) {
							mSqliteDB.update("contractUserInfo", values, "idTypeid=? and idNum=? and userId=?", new String[] { info.getIdTypeId() + "", info.getIdNum(), Constants.userId + "" });
						}
					} else {
						// SQLiteDatabase.insert returns -1 on error. In that case the same values
						// are written as an update on the lookup key, and the logged number
						// becomes the count of updated rows.
						long i=	mSqliteDB.insert("contractUserInfo", null, values);
						if(i<0){
							i=	mSqliteDB.update("contractUserInfo", values, "idTypeid=? and idNum=? and userId=?", new String[] { info.getIdTypeId() + "", info.getIdNum(), Constants.userId + "" });
						}
						LogUtil.Log("inser "+i);
					}
					close();
					// The server copy is built from the input bean, not from the stored row.
					// Birthday and sex are set even when empty or -1.
					UserLinkManParam pa = new UserLinkManParam();
					pa.setBirthday(info.getBirthday());
					if (!CommonTools.isNullOrBlank(info.getEmail())) {
						pa.setEmail(info.getEmail());
					}
					if (!CommonTools.isNullOrBlank(info.getIdNum())) {
						pa.setIdCardNum(info.getIdNum());
					}
					if (info.getIdTypeId() > -1) {
						pa.setIdCardTypeId(info.getIdTypeId());
					}
					if (!CommonTools.isNullOrBlank(info.getMobile())) {
						pa.setMobile(info.getMobile());
					}
					if (!CommonTools.isNullOrBlank(info.getName())) {
						pa.setName(info.getName());
					}
					// Owner id and password come from the logged-in user held in Constants.
					pa.setPwd(Constants.user.getPassword());
					pa.setSex(info.getSex());
					pa.setUserId(Constants.userId);
					// Because the id type id is above 0 at this point, this request always starts.
					if (info.getIdTypeId() > -1) {
						new POSTModelService(null, mContext, Constants.appUrl + "/app/linkman/addLinkMan.do", CommonTools.setFiledMap(pa)).start();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 添加联系人
	public void addContract(InsurenUserInfo info) {
		// Same flow as the OrderInfo overload, with three differences: no row id is written, a
		// failed insert is not retried as an update, and the request goes to addLinkMan2.do.
		try {
			if (Constants.user != null) {
				if (info.getIdTypeId() > 0) {
					ArrayList<HashMap<String, Object>> result = this.find("contractUserInfo", null, "idTypeid=? and idNum=? and userId=?", new String[] { info.getIdTypeId() + "", info.getIdNum(), Constants.userId + "" });
					open();
					ContentValues values = new ContentValues();
					values.put("userId", Constants.userId);
					if (!CommonTools.isNullOrBlank(info.getName())) {
						values.put("name", info.getName());
					}
					if (info.getIdType() > -1) {
						values.put("idType", info.getIdType());
					}
					if (info.getIdTypeId() > -1) {
						values.put("idTypeid", info.getIdTypeId());
					}
					if (!CommonTools.isNullOrBlank(info.getIdTypeName())) {
						values.put("idTypeName", info.getIdTypeName());
					}
					if (!CommonTools.isNullOrBlank(info.getBirthday())) {
						values.put("birthday", info.getBirthday());
					}

					if (!CommonTools.isNullOrBlank(info.getMobile())) {
						values.put("mobile", info.getMobile());
					}
					if (!CommonTools.isNullOrBlank(info.getEmail())) {
						values.put("email", info.getEmail());
					}
					if (info.getSex() > -1) {
						values.put("sex", info.getSex());
					}
					if (!CommonTools.isNullOrBlank(info.getIdNum())) {
						values.put("idNum", info.getIdNum());
					}
					if (result != null && result.size() > 0) {
						if (!CommonTools.isNullOrBlank(info.getIdNum())) {
							mSqliteDB.update("contractUserInfo", values, "idTypeid=? and idNum=? and userId=?", new String[] { info.getIdTypeId() + "", info.getIdNum(), Constants.userId + "" });
						}
					} else {
						LogUtil.Log("adds "+info.getIdTypeId());
						mSqliteDB.insert("contractUserInfo", null, values);
					}
					close();
					UserLinkManParam pa = new UserLinkManParam();
					pa.setBirthday(info.getBirthday());
					if (!CommonTools.isNullOrBlank(info.getEmail())) {
						pa.setEmail(info.getEmail());
					}
					if (!CommonTools.isNullOrBlank(info.getIdNum())) {
						pa.setIdCardNum(info.getIdNum());
					}
					if (info.getIdTypeId() > -1) {
						pa.setIdCardTypeId(info.getIdTypeId());
					}
					if (!CommonTools.isNullOrBlank(info.getMobile())) {
						pa.setMobile(info.getMobile());
					}
					if (!CommonTools.isNullOrBlank(info.getName())) {
						pa.setName(info.getName());
					}
					pa.setPwd(Constants.user.getPassword());
					pa.setSex(info.getSex());
					pa.setUserId(Constants.userId);
					if (info.getIdTypeId() > -1) {
						new POSTModelService(null, mContext, Constants.appUrl + "/app/linkman/addLinkMan2.do", CommonTools.setFiledMap(pa)).start();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 添加联系人
	public void addContract(ContractParam info) {
		// Differs from the other overloads in the id key and the row id. The row id is written
		// only when above 0, and the server request starts whenever the id type id is positive.
		try {
			if (Constants.user != null) {
				if (info.getIdCardTypeId() > 0) {
					// For idType 0 the id number is upper-cased before the lookup, so "ab12" and
					// "AB12" find the same row; other types are matched as given. A null number
					// stays null.
					String idKey = info.idType == 0 && info.getIdCardNum() != null ? info.getIdCardNum().toUpperCase() : info.getIdCardNum();
					ArrayList<HashMap<String, Object>> result = this.find("contractUserInfo", null, "idTypeid=? and idNum=? and userId=?", new String[] { info.getIdCardTypeId() + "", idKey, Constants.userId + "" });
					open();
					ContentValues values = new ContentValues();
					values.put("userId", Constants.userId);
					if (info.getId() > 0) {
						values.put("id", info.getId());
					}
					if (!CommonTools.isNullOrBlank(info.getName())) {
						values.put("name", info.getName());
					}
					if (info.idType > -1) {
						values.put("idType", info.idType);
					}
					if (info.getIdCardTypeId() > -1) {
						values.put("idTypeid", info.getIdCardTypeId());
					}
					if (!CommonTools.isNullOrBlank(info.IdTypeName)) {
						values.put("idTypeName", info.IdTypeName);
					}
					if (!CommonTools.isNullOrBlank(info.getBirthday())) {
						values.put("birthday", info.getBirthday());
					}

					if (!CommonTools.isNullOrBlank(info.getMobile())) {
						values.put("mobile", info.getMobile());
					}
					if (!CommonTools.isNullOrBlank(info.getEmail())) {
						values.put("email", info.getEmail());
					}
					if (info.getSex() > -1) {
						values.put("sex", info.getSex());
					}
					if (!CommonTools.isNullOrBlank(info.getIdCardNum())) {
						// For idType 0 the stored idNum is upper-cased. The lookup above and the
						// update key below use the same upper-cased value.
						if (info.idType == 0) {
							values.put("idNum", info.getIdCardNum().toUpperCase());
						} else {
							values.put("idNum", info.getIdCardNum());
						}
					}
					if (result != null && result.size() > 0) {
						if (!CommonTools.isNullOrBlank(info.getIdCardNum())) {
							mSqliteDB.update("contractUserInfo", values, "idTypeid=? and idNum=? and userId=?", new String[] { info.getIdCardTypeId() + "", idKey, Constants.userId + "" });
						}
					} else {
						mSqliteDB.insert("contractUserInfo", null, values);
					}
					close();
					UserLinkManParam pa = new UserLinkManParam();
					pa.setBirthday(info.getBirthday());
					if (!CommonTools.isNullOrBlank(info.getEmail())) {
						pa.setEmail(info.getEmail());
					}
					// The server gets the id number as entered, without the upper-casing applied
					// to the local row.
					if (!CommonTools.isNullOrBlank(info.getIdCardNum())) {
						pa.setIdCardNum(info.getIdCardNum());
					}
					if (info.getIdCardTypeId() > 0) {
						pa.setIdCardTypeId(info.getIdCardTypeId());
					}
					if (!CommonTools.isNullOrBlank(info.getMobile())) {
						pa.setMobile(info.getMobile());
					}
					if (!CommonTools.isNullOrBlank(info.getName())) {
						pa.setName(info.getName());
					}
					pa.setPwd(Constants.user.getPassword());
					pa.setSex(info.getSex());
					pa.setUserId(Constants.userId);
					new POSTModelService(null, mContext, Constants.appUrl + "/app/linkman/addLinkMan.do", CommonTools.setFiledMap(pa)).start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 删除联系人
	public void deleteLinkMan(String userId) {
		open();
		close();
		// The local table is left unchanged; only the server is asked to delete the contact with
		// this id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		// userId must be a decimal integer string. Otherwise Integer.valueOf throws
		// NumberFormatException to the caller and no request starts.
		map.put("id", Integer.valueOf(userId));
		new POSTModelService(null, mContext, Constants.appUrl + "/app/linkman/deleteLinkMan.do", map).start();
	}

	// 删除联系人
	public void deleteLocalLinkMan(String userId) {
		open();
		// Removes every row whose owner column equals the argument, so all contacts of that owner
		// go, not a single contact. Nothing is sent to the server.
		mSqliteDB.delete("contractUserInfo", "userId=?", new String[] { userId + "" });
		close();
	}

	// 更新联系人
	public void updateContract(OrderInfo info) {
		// Unlike addContract, every column is written unconditionally, so null strings from the
		// bean overwrite stored values with null.
		try {
			if (Constants.user != null) {
				if (info.getIdTypeId() > 0) {
					open();
					ContentValues values = new ContentValues();
					values.put("name", info.getName());
					values.put("idType", info.getIdType());
					values.put("idTypeid", info.getIdTypeId());
					values.put("idTypeName", info.getIdTypeName());
					values.put("birthday", info.getBirthday());
					values.put("mobile", info.getMobile());
					values.put("email", info.getEmail());
					values.put("sex", info.getSex());
					// The userId column is set from Constants.userId, the owner of the contact.
					values.put("userId", Constants.userId);
					values.put("idNum", info.getIdNum());
					// Rows are matched by row id (phUserId), not by the id key. If no row has that
					// id, nothing changes and no row is inserted, yet the server request below
					// still starts.
					mSqliteDB.update("contractUserInfo", values, "id=?", new String[] { info.getPhUserId() + "" });
					close();
					UserLinkManParam pa = new UserLinkManParam();
					pa.setBirthday(info.getBirthday());
					if (!CommonTools.isNullOrBlank(info.getEmail())) {
						pa.setEmail(info.getEmail());
					}
					if (!CommonTools.isNullOrBlank(info.getIdNum())) {
						pa.setIdCardNum(info.getIdNum());
					}
					if (info.getIdTypeId() > 0) {
						pa.setIdCardTypeId(info.getIdTypeId());
					}
					if (!CommonTools.isNullOrBlank(info.getMobile())) {
						pa.setMobile(info.getMobile());
					}
					if (!CommonTools.isNullOrBlank(info.getName())) {
						pa.setName(info.getName());
					}
					pa.setPwd(Constants.user.getPassword());
					pa.setSex(info.getSex());
					pa.setUserId(Constants.userId);
					if (info.getIdTypeId() > 0) {
						// The update is sent through the same addLinkMan.do endpoint that the
						// OrderInfo and ContractParam add paths use.
						new POSTModelService(null, mContext, Constants.appUrl + "/app/linkman/addLinkMan.do", CommonTools.setFiledMap(pa)).start();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 查询所有联系人
	public List<ContractInfo> queryAllContractInfo() {
		// Stays null when the owner has no rows, so callers get null rather than an empty list.
		List<ContractInfo> infols = null;
		ArrayList<HashMap<String, Object>> result = this.find("contractUserInfo", null, "userId=?", new String[] { Constants.userId + "" });
		if (result != null && result.size() > 0) {
			infols = new ArrayList<ContractInfo>();
			for (HashMap<String, Object> map : result) {
				ContractInfo civ = new ContractInfo();
				// Each value goes through string concatenation. A null text column becomes the
				// string "null", and a null numeric column makes Integer.valueOf throw
				// NumberFormatException, which is not caught here.
				civ.setId(Integer.valueOf(map.get("id") + ""));
				civ.setBirthday(map.get("birthday") + "");
				civ.setEmail(map.get("email") + "");
				civ.setIdNum(map.get("idNum") + "");
				civ.setIdType(Integer.valueOf(map.get("idType") + ""));
				civ.setIdTypeId(Integer.valueOf(map.get("idTypeid") + ""));
				civ.setIdTypeName(map.get("idTypeName") + "");
				civ.setMobile(map.get("mobile") + "");
				civ.setName(map.get("name") + "");
				civ.setSex(Integer.valueOf(map.get("sex") + ""));
				civ.setUserId(Integer.valueOf(map.get("userId") + ""));
				infols.add(civ);
			}
		}
		return infols;
	}

	public ContractInfo queryContractById(String id) {
		ContractInfo civ = null;
		// The lookup is by row id only and is not limited to the current owner. The method returns
		// null when no row matches.
		ArrayList<HashMap<String, Object>> result = this.find("contractUserInfo", null, "id=?", new String[] { id });
		if (result != null && result.size() > 0) {
			for (HashMap<String, Object> map : result) {
				civ = new ContractInfo();
				civ.setId(Integer.valueOf(map.get("id") + ""));
				civ.setBirthday(map.get("birthday") + "");
				civ.setEmail(map.get("email") + "");
				civ.setIdNum(map.get("idNum") + "");
				civ.setIdType(Integer.valueOf(map.get("idType") + ""));
				civ.setIdTypeId(Integer.valueOf(map.get("idTypeid") + ""));
				civ.setIdTypeName(map.get("idTypeName") + "");
				civ.setMobile(map.get("mobile") + "");
				civ.setName(map.get("name") + "");
				civ.setUserId(Integer.valueOf(map.get("userId") + ""));
				civ.setSex(Integer.valueOf(map.get("sex") + ""));
				// only the first matching row is used
				break;
			}
		}
		return civ;
	}

}
