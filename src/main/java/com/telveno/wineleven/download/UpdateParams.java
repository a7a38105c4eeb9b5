/*
 * Mutable holder for one update offer: the download URL, the description text, the size text, a
 * thread count and a delta value, each filled in through a setter.
 */
package com.telveno.wineleven.download;

public class UpdateParams {
	private String url;
	private String updateDesc;
	/**
	 * The size stays text, such as "98K", and is not a byte count.
	 */
	private String updatesize;
	/**
	 * Stored as given; nothing here limits it to a positive number.
	 */
	private int threadNum;
	private int delta;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public String getUpdatesize() {
		return updatesize;
	}

	public void setUpdatesize(String updatesize) {
		this.updatesize = updatesize;
	}

	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}
}
