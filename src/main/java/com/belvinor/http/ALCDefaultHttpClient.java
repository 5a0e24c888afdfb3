/*
 * Builds one DefaultHttpClient lazily and shares it across all callers. getInstance is
 * synchronized, so concurrent first calls still create it only once.
 */
package com.belvinor.http;

import android.content.Context;

import com.belvinor.util.ALCUtils;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/** Simple container for our connection **/
public class ALCDefaultHttpClient{

	private static DefaultHttpClient httpClient;
	
   	private ALCDefaultHttpClient(){}
   
	/**
	 * The context is used only on the first call, for the user agent.
	 */
	public synchronized static DefaultHttpClient getInstance(Context context){
		
		if (httpClient == null ) { 
			httpClient = new DefaultHttpClient();
			ClientConnectionManager mgr = httpClient.getConnectionManager();
			
			HttpParams params = httpClient.getParams();
			params.setParameter(HttpProtocolParams.USER_AGENT, ALCUtils.getUserAgent(context));
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 25000);
			
			// The first client only supplies its params and scheme registry. It is replaced by a
			// client over a pooled, thread-safe manager that carries the user agent and the
			// 25-second socket timeout.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
	       }
		
      return httpClient;
  }
}
