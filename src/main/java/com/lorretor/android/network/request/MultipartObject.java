package com.lorretor.android.network.request;

/**
 * One part of a multipart body. For a file part the value is the file's path.
 */
public class MultipartObject {

	private String mName;
	private String mValue;
	private boolean mIsFile;

	public MultipartObject(String name, String value, boolean isFile) {
		mName = name;
		mValue = value;
		mIsFile = isFile;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	public boolean isFile() {
		return mIsFile;
	}
}
