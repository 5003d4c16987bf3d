package com.velsafen.xiaobai.param;

/**
 * 抽奖记录
 */
public class LotteyLogParam {

	/**
	 * 抽奖记录项
	 */
	public static class LotteyLogItem {

		private String createDate;

		private int type;

		private String name;

		private String praisename;

		private String content;

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPraisename() {
			return praisename;
		}

		public void setPraisename(String praisename) {
			this.praisename = praisename;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
