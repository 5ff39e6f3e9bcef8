/*
 * Runs one HTTP request on its own thread and reports the outcome through a RequestResultListner
 * on the thread that built the object. Callers get an instance from requestWithURL, may add form
 * fields, choose setPost or setGet, set a listener and then call startAsynchronous. The chosen
 * Runnable posts onloadStart and executes the request with the shared static client. It then posts
 * onloadFinished with the body and cookies, or onloadFailed. Without a listener only the posts are
 * skipped; the request still runs.
 */
package com.renrirex.cnfacemash.httprequest;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FaceMashHttprequest{

	
	RequestResultListner requestResultListner;
	String urlStr;
	/**
	 * Defaults to false, so a request is sent as GET unless setPost is called.
	 */
	boolean isPost;
	 Thread thread;
	/**
	 * Form fields for a POST, sent in insertion order with duplicate keys all kept; the GET path
	 * never reads them.
	 */
	List<NameValuePair> params ;
	/**
	 * Static client shared by every request, so its cookie store carries over between requests.
	 * The cookies passed to onloadFinished are the whole store, not only this response's. Its
	 * connection manager is thread safe, as requests run at the same time on their own threads.
	 */
	public static HttpClient httpClient = new DefaultHttpClient() {
		@Override
		protected ClientConnectionManager createClientConnectionManager() {
			return new ThreadSafeClientConnManager(getParams(), super.createClientConnectionManager().getSchemeRegistry());
		}
	};
	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so
	 * requestWithURL must run on a thread with a Looper, such as the main thread, and every
	 * callback lands there.
	 */
	private Handler handler = new Handler();
	
	
	public static FaceMashHttprequest requestWithURL(String url){
		
		// The url is stored unchecked; a malformed one only fails when the request object is built
		// on the worker thread, which ends in onloadFailed.
		FaceMashHttprequest result = new FaceMashHttprequest();
		result.urlStr = url;
		result.params = new ArrayList<NameValuePair>();
		
		return result;
	}
	
	
	public void setRequestResultListner(RequestResultListner requestResultListner) {
		this.requestResultListner = requestResultListner;
	}
	
	
	public void setPostValueForKey(String k,String v){
		if(params == null){
			params = new ArrayList<NameValuePair>();
		}
		params.add(new BasicNameValuePair(k, v));
	}
	
    
	public void setPost() {
		isPost = true;
	}
	public void setGet() {
		isPost = false;
	}

	/**
	 * Each call starts a fresh thread and overwrites the thread field, so calling it twice sends
	 * the request twice at once; the listener and params are read when the thread runs, so set
	 * them before this call.
	 */
	public void startAsynchronous(){
		if(isPost){
			thread = new  Thread(postHttpRequest);
		}else{
			thread = new  Thread(getHttpRequest);
		}

		thread.start();
	}
	
	
	Runnable postHttpRequest = new Runnable() {
		
		@Override
		public void run() {
	        
	        try{
				// onloadStart is posted rather than called, so it reaches the listener on the
				// handler's thread, queued ahead of the finished or failed post from the same run.
				if (requestResultListner != null) {
					// 异步通知请求开始
					handler.post(new Runnable() {
						@Override
						public void run() {
							requestResultListner.onloadStart();
						}
					});
				}

	            HttpPost post = new HttpPost(urlStr);
	           // Fields go in the body, form-url-encoded as UTF-8.
	           post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));   

				HttpResponse httpResponse = httpClient.execute(post);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 如果状态码为200,就是正常返回
					// The whole body is read into a String here on the worker thread, so the
					// listener never touches the network.
					final String result = EntityUtils.toString(httpResponse.getEntity());
					// This cast works because httpClient is a DefaultHttpClient. With any other
					// client it would throw and end in onloadFailed.
					final List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
					if(requestResultListner != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							requestResultListner.onloadFinished(result,cookies);
						}
					});
					}
				}else{
					// A non-200 status goes down the same failure path as a network error, once its
					// body is read so that the connection is released.
					httpResponse.getEntity().consumeContent();
					throw new Exception();
				}
				} catch (Exception e) {
					
					
					if (requestResultListner != null) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								requestResultListner.onloadFailed();
							}
						});
					
					}
				}
		}
	};

	
	/**
	 * Same flow as postHttpRequest, but sends only the URL; params are never appended to it.
	 */
	Runnable getHttpRequest = new Runnable() {

		@Override
		public void run() {
			try {
				if (requestResultListner != null) {
					// 异步通知请求开始
					handler.post(new Runnable() {
						@Override
						public void run() {
							requestResultListner.onloadStart();
						}
					});
				}

				HttpGet get = new HttpGet(urlStr);

				HttpResponse httpResponse = httpClient.execute(get);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 如果状态码为200,就是正常返回
					final String result = EntityUtils.toString(httpResponse.getEntity());
					final List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();

					if(requestResultListner != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							requestResultListner.onloadFinished(result,cookies);
						}
					});
					}
				}else{
					httpResponse.getEntity().consumeContent();
					throw new Exception();
				}
				} catch (Exception e) {
					
					
					if (requestResultListner != null) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								requestResultListner.onloadFailed();
							}
						});
					
					}
				}
		}
	};
	
	
	
	
	
	
	
}
