/*
 * Fetches images over HTTP as Drawables and sends signed form POSTs whose response body is
 * returned as a string. doPost adds fixed fields to the caller's map, signs the sorted values with
 * MD5 and posts all pairs as UTF-8 form data. It also sends progress messages to the calling
 * BaseActivity before and after the request. Expected failures come back as return values: null
 * for images, and an empty string or TIME_OUT for posts.
 */
package com.mivotia.cyy.merchant.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mivotia.cyy.merchant.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RequestByHttpPost {
	/**
	 * doPost returns this value instead of a body when the connection attempt times out, so
	 * callers can compare the result against it.
	 */
	public static String TIME_OUT ="操作超时";
	/**
	 * Appended after the sorted parameter values before hashing; it is never sent as a form field
	 * itself.
	 */
	private static String token = "YOUR_SIGNATURE_TOKEN"; 
	public static String os = "android";
	
	/**
	 * Downloads the same way as the two-argument overload, but decodes with inSampleSize set to
	 * maxsize, so 4 yields a bitmap a quarter as wide and high. It returns null on an IO failure
	 * or when the stream is not a decodable image.
	 */
	public static Drawable getHttpBitmap(String url,Context context,int maxsize) {
	    URL myFileURL;   
	    Bitmap bitmap=null;   
	    Drawable d = null;
	    try{  	
	    myFileURL = new URL(url);
	    HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();
	    conn.setConnectTimeout(6000);   
	    conn.setDoInput(true);
	    conn.setUseCaches(false);
	    InputStream is = conn.getInputStream();
	    //利用Options设置图片的压缩
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inJustDecodeBounds = false;
	    opts.inSampleSize = maxsize;
	    bitmap = BitmapFactory.decodeStream(is, null, opts);
	    is.close();  
	    if(bitmap!=null){
	    	d = new BitmapDrawable(bitmap);
	    }
	    }catch(IOException e){      
	        e.printStackTrace();   
	   }      
	    return d;
	}
	
	public static Drawable getHttpBitmap(String url,Context context) {
	    URL myFileURL;   
	    Bitmap bitmap=null;   
	    Drawable d = null;
	    try{  	
	    myFileURL = new URL(url);
	    HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();
	    conn.setConnectTimeout(6000);   
	    conn.setDoInput(true);
	    conn.setUseCaches(false);
	    InputStream is = conn.getInputStream();
	    bitmap = BitmapFactory.decodeStream(is);
	    is.close();  
	    if(bitmap!=null){
	    	d = new BitmapDrawable(bitmap);
	    }
	    }catch(IOException e){      
	        e.printStackTrace();   
	   }      
	    return d;
	}
	
	/** 
     * 用HttpPost方式请求数据。通过传递过来的URL。http格式 
     */ 
    public static String doPost(Map<String,String> params,String url,Context context){ 
    	String result=""; 
    	String nowuuid = UUID.randomUUID().toString();
        try { 
        	// The opening code 100 and the closing code 101 carry the same random id, so both
        	// messages refer to one request.
        	if(context!=null) ((BaseActivity)context).sendProgress(100, nowuuid);
        	String mills = System.currentTimeMillis()+"";
        	// These four fields are written into the caller's map, so the map is changed and must
        	// be mutable; they are signed like any other entry.
        	params.put("merchantId",PublicComm.appUserId+""); 
        	params.put("os",os); 
    		params.put("timestamp",mills); 
    		params.put("terminal","merchant");
        	List<NameValuePair> pairs = new ArrayList<NameValuePair>();  
        	 if(params != null && !params.isEmpty()){  
        		        // Keys are sorted in natural String order only for the signature; the form
        		        // pairs keep the map's iteration order. Example: with one extra key
        		        // amount, the hashed text is the amount value, the merchant id, android,
        		        // merchant, the millisecond time, then token.
        		        Object[] tmp=params.keySet().toArray();
        		        Arrays.sort(tmp);
        		        
        	            for(Entry<String, String> entry : params.entrySet()){        	            	
        	                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        	            }
        	            
        	        String sig_tmp="";
        	        for(Object object : tmp){
        	        	sig_tmp+=params.get(object);
        	        }
        	        sig_tmp+=token;
    				pairs.add(new BasicNameValuePair("signature", PublicComm.stringToMD5(sig_tmp)));
        	} 
        	 
        	 
            HttpPost httpPost = new HttpPost(url); 
            
            HttpEntity entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8); 
            httpPost.setEntity(entity); 
            HttpClient httpClient = HttpClientHelper.getHttpClient();  
            
            httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);  
            httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);  
            
            try{              
            HttpResponse httpResp = httpClient.execute(httpPost); 
            //若状态码为200 ok   
            if(httpResp.getStatusLine().getStatusCode() == 200){               
            //取出回应字串   
            result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);  
            Log.i("HttpPost","HttpPost方式请求成功，返回数据如下："); 
            Log.i("result",result);  
            }else{   
                Log.i("HttpPost","HttpPost方式请求失败");  
         } 
            }catch(ConnectTimeoutException e){
            	// Only a connect timeout yields TIME_OUT. A non-200 status leaves result empty,
            	// and a read timeout or any other exception reaches the outer catch, which also
            	// returns an empty string.
            	result = TIME_OUT;
            } 
        	if(context!=null) ((BaseActivity)context).sendProgress(101, nowuuid);
        }catch(Exception e){
        	if(context!=null){
        		((BaseActivity)context).sendProgress(101, nowuuid);
				((BaseActivity)context).sendProgress(-1,context.getString(R.string.error));
			}
        	result = "";
        } 
        return result; 
    } 
}
