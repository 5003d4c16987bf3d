package com.velsafen.xiaobai.param;

/**
 * 抽奖类型信息
 */
public class LotteyTypeParam {

	private int id;

	private String name;

	private String pic;

	private int chanNum;

	private int lotteyNum;

	private UserBaseParam user;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getChanNum() {
		return chanNum;
	}

	public void setChanNum(int chanNum) {
		this.chanNum = chanNum;
	}

	public int getLotteyNum() {
		return lotteyNum;
	}

	public void setLotteyNum(int lotteyNum) {
		this.lotteyNum = lotteyNum;
	}

	public UserBaseParam getUser() {
		return user;
	}

	public void setUser(UserBaseParam user) {
		this.user = user;
	}
}
