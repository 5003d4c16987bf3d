/*
 * Plain holder for one sortable entry: display name, the letters PinyinComparator orders by, and
 * an image address. All fields start null.
 */
package com.android.framework.util;

/**
 * 排序组
 */
public class SortModel{
	
	private String name;   //显示的数据
	private String sortLetters;  //显示数据拼音的首字母
	private String imgSrc;//图片的地址
	
	public String getImgSrc() {
		return imgSrc;
	}
	public String getName() {
		return name;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	
	
}
