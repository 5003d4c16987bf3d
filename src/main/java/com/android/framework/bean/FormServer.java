package com.android.framework.bean;

import java.io.File;
import java.io.InputStream;

/**
 * 上传文件的表单项：参数名、文件名、内容类型，以及文件内容（流或字节）
 */
public class FormServer {
	private String parameterName;
	private String filname;
	private String contentType = "application/octet-stream";
	private File file;
	private InputStream inStream;
	private byte[] data;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getFilname() {
		return filname;
	}

	public void setFilname(String filname) {
		this.filname = filname;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public void setInStream(InputStream inStream) {
		this.inStream = inStream;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
