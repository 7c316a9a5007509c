/*
 * Two blocking helpers that send a request through a fresh DefaultHttpClient and return the
 * response body stream, or null. Only a 200 status yields a stream. Any other status has its body
 * consumed and returns null, and every exception is caught and logged, so callers see failure only
 * as null and must close a non-null stream.
 */
package com.oblevel.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 对HTTP请求的封装
 * 
 */
public class HttpUtil {
	
	// 通过GET方式请求服务器信息。
	public static InputStream getDataFormServer(String httpUrl){
		InputStream is = null;
		try {
			HttpGet httpRequest = new HttpGet(httpUrl);
			HttpClient httpclient = new DefaultHttpClient();
			//连接超时
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity httpEntity = httpResponse.getEntity();
				 is = httpEntity.getContent();
			}else{
				// Consuming the entity drains the unused body; the method then returns null.
				EntityUtils.consume(httpResponse.getEntity());
				Log.v(Constants.HTTPUTIL_TAG, "HttpStatusCode Exception");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.v("ClientProtocolException", "connection error");
		}catch (IOException e) {
			Log.v("IOException", "connection error");
		}catch (Exception e) {
			Log.v("Exception", "connection error");
		}
		
		// is stays null after a non-200 status or any caught exception.
		return is;
	}
	
	// 通过Post加XML方式请求服务器信息。
	// 注意XML格式必须标准。
		public static InputStream getDataFormServerByPost(String outXml,String httpUrl){
			InputStream is = null;
			try{
				// The body is encoded as UTF-8, so the XML should declare UTF-8 too, as
				// Constants.XML_HEAD does.
				StringEntity stringEntity =  new StringEntity(outXml,HTTP.UTF_8);
				HttpPost httpRequest = new HttpPost(httpUrl);
				httpRequest.setEntity(stringEntity);
				HttpClient httpclient = new DefaultHttpClient();
				//连接超时
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity httpEntity = httpResponse.getEntity();
			        is = httpEntity.getContent();
				}else{
					// Unlike the GET path, nothing is logged here, so a non-200 reply shows only
					// as null.
					EntityUtils.consume(httpResponse.getEntity());
				}
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.v("ClientProtocolException", "connection error");
			}catch (IOException e) {
				Log.v("IOException", "connection error");
			}catch (Exception e) {
				Log.v("Exception", "connection error");
			}
			
			return is;
		}
}
