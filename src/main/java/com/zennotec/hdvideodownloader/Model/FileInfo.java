/*
 * Mutable record of a file's id, name and path; every field stays null until its setter is called,
 * and the setters carry the m prefix while the getters do not.
 */
package com.zennotec.hdvideodownloader.Model;

public class FileInfo {
	private String mFileId;
	private String mFileName;
	private String mFilePath;
	
	public String getFileId() {
		return mFileId;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setmFileId(String mFileId) {
		this.mFileId = mFileId;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}
}
