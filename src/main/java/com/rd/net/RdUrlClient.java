/*
 * Sends a bodyless HTTPS POST with its parameters in the query string and returns the response
 * text.
 */
package com.rd.net;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class RdUrlClient {
	
	
	/**
	 * Params are appended to the URL query even though the method is POST. The result is null on a
	 * status outside 200..299 or on any exception.
	 */
	public static String post(String url,String params){
		String result = null;
		HttpsURLConnection conn = null;
		try{
	            URL urlObj = null;
	            if(!TextUtils.isEmpty(params)){
	            	urlObj = new URL(url+"?"+params);
	            }else{
	            	urlObj = new URL(url);
	            }
			// A non-HTTPS URL yields a plain HttpURLConnection, so this cast throws, and the catch
			// turns it into a null result.
			conn = (HttpsURLConnection)urlObj.openConnection();
			if(null!=conn){
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-type", "application/x-java-serialized-object");
				conn.setRequestMethod("POST");
				conn.setRequestProperty("connection", "Keep-Alive");
				conn.setRequestProperty("Charsert","UTF-8");
				// A chunk length of 0 selects the default chunk size.
				conn.setChunkedStreamingMode(0);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				int responseCode = conn.getResponseCode();
				if (responseCode >= 200 && responseCode < 300) {
					InputStream inputStream = conn.getInputStream();
					if (inputStream != null) {
						StringBuffer sb = new StringBuffer();
						char[] buffer = new char[4096];
						// The reader uses the platform default charset.
						InputStreamReader reader = new InputStreamReader(
								inputStream);
						int count = 0;
						while ((count = reader.read(buffer)) != -1) {
							sb.append(buffer, 0, count);
						}
						reader.close();
						inputStream.close();
						result = sb.toString();
					}
				}
				
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			// Runs on both success and failure paths, so the connection is released either way.
			if(conn!=null){
				conn.disconnect();
			}
		}
		
		return result;
		
	}

}
