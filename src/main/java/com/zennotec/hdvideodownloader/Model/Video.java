package com.zennotec.hdvideodownloader.Model;

/**
 * One file of the download folder as the videos grid shows it: its name (path), its size text,
 * its full path (thumbnail) and its duration text, which stays null until something sets it.
 */
public class Video {
	private String mPath;
	private String mSize;
	private String mThumbnail;
	/**
	 * Nothing here sets mDuration, so getDuration returns null for an instance built only with
	 * these setters.
	 */
	private String mDuration;

	public String getDuration() {
		return mDuration;
	}

	public String getPath() {
		return mPath;
	}

	public String getSize() {
		return mSize;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public void setSize(String size) {
		this.mSize = size;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}
}
