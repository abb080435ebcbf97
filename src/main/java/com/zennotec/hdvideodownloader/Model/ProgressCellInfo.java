/*
 * Holds the display and control state for one download row: a position fixed at construction, text
 * for size, speed and time, integer status and progress value, a start time, the running AsyncTask
 * and the file's FileInfo, all set and read through plain accessors.
 */
package com.zennotec.hdvideodownloader.Model;

import android.os.AsyncTask;

public class ProgressCellInfo {
	private int mPos;
	/**
	 * Zero until setStartTime is called.
	 */
	private long mStartTime = 0;
	private String mSize;
	private String mSpeed;
	private String mTime;
	private int mStatus;
	private int mValue = 0;
	/**
	 * Null until setThreadHandler stores a task, so callers must check it before using it.
	 */
	private AsyncTask mThread = null;
	private FileInfo mFileInfo;
	
	public ProgressCellInfo(int pos) {
		super();
		mPos = pos;
	}

	public FileInfo getFileInfo() {
		return mFileInfo;
	}

	public String getSize() {
		return mSize;
	}

	public String getSpeed() {
		return mSpeed;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public int getStatus() {
		return mStatus;
	}

	public AsyncTask getThreadHandler() {
		return mThread;
	}

	public String getTime() {
		return mTime;
	}

	public int getValue() {
		return mValue;
	}

	public void setFileInfo(FileInfo info) {
		this.mFileInfo = info;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}

	public void setSpeed(String mSpeed) {
		this.mSpeed = mSpeed;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public void setThreadHandler(AsyncTask thread) {
		this.mThread = thread;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public void setValue(int value) {
		this.mValue = value;
	}
}
