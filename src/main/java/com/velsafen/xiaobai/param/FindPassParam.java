package com.velsafen.xiaobai.param;

import java.util.ArrayList;

/**
 * 找回密碼
 */
public class FindPassParam {
	/**
	 * Public as well as reachable through getParam and setParam.
	 */
	public ArrayList<PasswordParam> param;

	public ArrayList<PasswordParam> getParam() {
		return param;
	}

	public void setParam(ArrayList<PasswordParam> param) {
		this.param = param;
	}

	/**
	 * 找回密码
	 */
	public class PasswordParam {
		/**
		 * 手机或者邮箱
		 */
		private String type;

		/**
		 * 是否注册过
		 */
		private boolean isHas;

		/**
		 * 是否成功
		 */
		private boolean success;

		/**
		 * 验证码是否有效
		 */
		private boolean errorSms;

		private ArrayList<UserBaseParam> user;

		/**
		 * @return the has
		 */
		public boolean isHas() {
			return isHas;
		}

		/**
		 * @param isHas
		 *            the has to set
		 */
		public void setHas(boolean isHas) {
			this.isHas = isHas;
		}

		/**
		 * @return the success
		 */
		public boolean isSuccess() {
			return success;
		}

		/**
		 * @param success
		 *            the success to set
		 */
		public void setSuccess(boolean success) {
			this.success = success;
		}

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param type
		 *            the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * @return the errorSms
		 */
		public boolean isErrorSms() {
			return errorSms;
		}

		/**
		 * @param errorSms
		 *            the errorSms to set
		 */
		public void setErrorSms(boolean errorSms) {
			this.errorSms = errorSms;
		}

		/**
		 * @return the user
		 */
		public UserBaseParam getUser() {
			// The user comes as a list; only the first entry is returned, and null when the list
			// is null or empty.
			return user != null && user.size() > 0 ? user.get(0) : null;
		}

		/**
		 * @param user
		 *            the user to set
		 */
		public void setUser(ArrayList<UserBaseParam> user) {
			this.user = user;
		}
	}

}
