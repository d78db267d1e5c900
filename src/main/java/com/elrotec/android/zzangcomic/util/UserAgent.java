package com.elrotec.android.zzangcomic.util;

public class UserAgent {
	/**
	 * param 을 받아서 User Agent 를 만들어 줌
	 * @param useragent
	 * @param market
	 * @param version
	 * @param deviceid
	 * @param ctn
	 * @param pakageName
	 * @return
	 */
	public static String getUserAgent(String useragent, String market, String version, String deviceid, String ctn, String pakageName) {
		
		// The fields are appended in a fixed order separated by ';'. Null arguments appear as the
		// text "null".
		StringBuffer userAgent = new StringBuffer(useragent);
		userAgent.append(";appflag=Y");
		userAgent.append(";package="+pakageName);
		userAgent.append(";market="+market);								
		userAgent.append(";app_version="+version);
		userAgent.append(";device_id="+deviceid);
		userAgent.append(";ctn="+ctn);

		return userAgent.toString();
	}
}
