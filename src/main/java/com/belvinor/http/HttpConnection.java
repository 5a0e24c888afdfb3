/*
 * Runs one HTTP or image request per instance and reports to a Handler through Message codes. get,
 * post, put, delete and bitmap store the request in fields and push this instance onto
 * ConnectionManager. run sends DID_START, executes the request, then sends DID_SUCCEED with the
 * body or the bitmap location, or DID_ERROR with the exception, and calls didComplete. When there
 * is no connectivity, bitmap requests still try ImageLoader, while other requests clear the queue
 * and send NO_NETWORK_CONNECTIVITY. A handler must be set before run.
 */
package com.belvinor.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvinor.cache.ImageLoader;
import com.belvinor.util.ALCUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class HttpConnection implements Runnable{
	
	private static final int DELETE = 3;
	private static final int PUT = 2;
	private static final int GET = 0;
	private static final int POST = 1;
	/**
	 * BITMAP is the highest code, so the check method<BITMAP in run selects exactly the four HTTP
	 * verbs.
	 */
	private static final int BITMAP = 4;
	/**
	 * These are the "what" values of handler messages. The obj field carries the body string, the
	 * bitmap location or the exception.
	 */
	public static final int DID_ERROR = 1;
	public static final int DID_START = 0;
	public static final int NO_NETWORK_CONNECTIVITY = 3;
	public static final int DID_SUCCEED = 2;
	
	private List<NameValuePair> mPostData;
	private String data, url;
	private ImageLoader iLoader;
	private int method;
	private Handler handler;
	private Context context;
	private HttpClient httpClient;
	String fileN;

	
	public HttpConnection(Context _context){
		context = _context;
	}
	
	public HttpConnection(Handler _handler, Context _context){
		
		this(_context);
		setHandler(_handler);
	}
	
	public void setHandler(Handler _handler) {
		handler = _handler;
	}
	
	/**
	 * The fields are set before the push so the queued request is complete. Any method value
	 * outside 0 to 4 matches no case in run and ends as DID_ERROR.
	 */
	public void create(int method, String url, String data, List<NameValuePair> postData) {
		
		this.method = method;
		this.url = url;
		this.data = data;
		this.mPostData = postData;
	        
		ConnectionManager.getInstance().push(this);
	}
	
	public void createBitmap(int method, String url, ImageLoader mImageLoader, String fileName) {
		
		this.method = method;
		this.url = url;
	    this.iLoader = mImageLoader;
	    this.fileN = fileName;
		
		ConnectionManager.getInstance().push(this);
	}
	
	public void get(String url) {
		
		create(GET, url, null, null);
	}
	
	public void post(String url, List<NameValuePair> postData) {
		
		create(POST, url, null, postData);
	}
	
	public void put(String url, String data) {
		
		create(PUT, url, data, null);
	}
	
	public void delete(String url) {
		
		create(DELETE, url, null, null);
	}
	
	public void bitmap(String url, ImageLoader imageLoader, String filename) {
		
		createBitmap(BITMAP, url, imageLoader, filename);
	}
	
	/**
	 * Exceptions outside the inner try, for example from a null handler, are only printed, and
	 * nothing is sent to the handler.
	 */
	public void run() {
				try{
					if(ALCUtils.isNetworkConnectivityAvailabe(context)){
						
					handler.sendMessage(Message.obtain(handler, DID_START));
					HttpResponse httpResponse = null;
					HttpEntityEnclosingRequestBase nRequest = null;
					
					httpClient = ALCDefaultHttpClient.getInstance(context);
					
					try {
	
						 switch(method) {
				        	case GET: 
				        		httpResponse = httpClient.execute(new HttpGet(url));
				                break;
				                
				            case POST: 
				            	nRequest=new HttpPost(url);
				                // POST sends mPostData form-encoded, while PUT sends the data
				                // string as the raw body.
				                nRequest.setEntity(new UrlEncodedFormEntity(mPostData));
				                httpResponse = httpClient.execute(nRequest);
				                break;
				                
				            case PUT:
				                nRequest = new HttpPut(url);
				                nRequest.setEntity(new StringEntity(data));
				                httpResponse = httpClient.execute(nRequest);
				                break;
				                
				            case DELETE:
				            	 httpResponse = httpClient.execute(new HttpDelete(url));
				                break;
				                
				            case BITMAP:
		            		  // BITMAP skips httpClient: ImageLoader returns a file location or
		            		  // null, and processBitmapEntity reports it.
		            		  processBitmapEntity(iLoader.getBitmapLoacation(url,fileN));
				              break;
						}
						 
						// BITMAP has already reported through processBitmapEntity. An unknown
						// method leaves httpResponse null, which throws here and is reported as
						// DID_ERROR. So is an error status such as 404 or 500: its body (an error
						// page) is discarded, which frees the pooled connection, and is never
						// delivered as DID_SUCCEED data.
						if(method<BITMAP && httpResponse.getStatusLine().getStatusCode() >= 400) {
							if(httpResponse.getEntity() != null)
								httpResponse.getEntity().consumeContent();
							throw new IOException(httpResponse.getStatusLine().toString());
						}
						if(method<BITMAP)
							processEntity(httpResponse.getEntity());
				   
				    } catch(Exception e) {
						handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
				    }
	
		      // This is reached after both success and a caught error, but only on the
		      // connectivity branch.
		      ConnectionManager.getInstance().didComplete(this);
		      
			}else{
				// Offline, a bitmap request still asks ImageLoader for a location and sends no
				// DID_START.
				if(method == BITMAP){
					processBitmapEntity(iLoader.getBitmapLoacation(url,fileN));
				}else{
					// Offline, every queued request is dropped, not just this one.
					ConnectionManager.getInstance().clearAllRequests();
					handler.sendMessage(Message.obtain(handler, NO_NETWORK_CONNECTIVITY));
					}
				}
		}catch(Exception e){
			e.printStackTrace();
		}
      
	}
	
	/**
	 * Lines are joined without separators, so the body "a\nb" is delivered as "ab". Reading uses
	 * the platform default charset.
	 */
	private void processEntity(HttpEntity entity) throws IllegalStateException, IOException {
        
		BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
		
		StringBuilder result = new StringBuilder();
		String line = "";

		while ((line = br.readLine()) != null)
			result.append(line);

		Message message = Message.obtain(handler, DID_SUCCEED, result.toString());
        handler.sendMessage(message);
    }
	
	private void processBitmapEntity(String bmLoc) {
		
    	// A null location is reported as DID_ERROR with no obj.
    	if(bmLoc!=null)
    		handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bmLoc));
    	else
    		handler.sendMessage(Message.obtain(handler, DID_ERROR));
    }
}
