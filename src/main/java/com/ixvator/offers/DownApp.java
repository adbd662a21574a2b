/*
 * Holds one downloadable offer app: its ids, package and display names, checksum, download URL and
 * save path, plus a status code from the STATUS_ constants, a bit mask of FLAG_POST_ values and
 * run-time counters.
 */
package com.ixvator.offers;

public class DownApp {
	public static final int FLAG_POST_NONE = 0;
	public static final int FLAG_POST_DOWNLOAD = 1<<0;
	
	public static final int STATUS_NONE = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_DOWNLOAD_FAIL = 2;
	public static final int STATUS_DOWNLOAD_CANCEL = 3;
	public static final int STATUS_DOWNLOAD_FINISH = 4;
	public static final int STATUS_INSTALLED = 5;
	public static final int STATUS_CHECK_RUN_FINISH = 6;
	public static final int STATUS_AWARD_POINT = 7;

	public int aid;
	public String gameId;
	public String packageName;
	public String appName;
	public String md5 = null;
	public String downloadUrl;
	public String savePath;
	public int vid;
	
	public int status;
	/**
	 * Bit mask of FLAG_POST_ values; 1<<0 sets only bit 0, so further flags can take higher bits
	 * and be combined with OR.
	 */
	public int postFlag = 0;
	

	public int runTime = 0;
	public int runTimeToActive = 30;
	
	@Override
	public String toString() {
		return "aid:" + aid + ", gameid: " + gameId + ", pkg: " + packageName + ", " + appName + ", " + md5 + ", " + downloadUrl + ", " + savePath;
	}
}
