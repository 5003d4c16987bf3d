package com.velsafen.xiaobai.param;

/**
 * 消息
 */
public class MsgParam {

	private int id;

	private int status;

	private String fromSmarkId;

	private int fromUserId;

	private String fromUserName;

	private String toSmarkId;

	private String toUserName;

	private int toUserId;

	private String sentTime;

	private String content;

	private int fromStatus;

	private int isAritent;

	private String link;

	private String pic;

	private String title;

	private String onlyId;

	private boolean msgType;

	private String isVolice;

	private String volicePath;

	private int type;

	private int direct;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFromSmarkId() {
		return fromSmarkId;
	}

	public void setFromSmarkId(String fromSmarkId) {
		this.fromSmarkId = fromSmarkId;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToSmarkId() {
		return toSmarkId;
	}

	public void setToSmarkId(String toSmarkId) {
		this.toSmarkId = toSmarkId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public String getSentTime() {
		return sentTime;
	}

	public void setSentTime(String sentTime) {
		this.sentTime = sentTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromStatus() {
		return fromStatus;
	}

	public void setFromStatus(int fromStatus) {
		this.fromStatus = fromStatus;
	}

	public int getIsAritent() {
		return isAritent;
	}

	public void setIsAritent(int isAritent) {
		this.isAritent = isAritent;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOnlyId() {
		return onlyId;
	}

	public void setOnlyId(String onlyId) {
		this.onlyId = onlyId;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public String getIsVolice() {
		return isVolice;
	}

	public void setIsVolice(String isVolice) {
		this.isVolice = isVolice;
	}

	public String getVolicePath() {
		return volicePath;
	}

	public void setVolicePath(String volicePath) {
		this.volicePath = volicePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}
}
