package com.renrirex.cnfacemash.httprequest;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Callbacks arrive on the request's Handler thread. onloadStart comes first, then onloadFinished
 * or onloadFailed.
 */
public interface RequestResultListner {
	
	/**
	 * 开始请求数据
	 * */
	public void onloadStart();
	
	/**
	 * 请求数据失败
	 * */
	public  void onloadFailed();
	
	/**
	 * 请求数据结束
	 * */
	public  void onloadFinished(String result,List<Cookie> cookies);
	

}
