/*
 * Holds the server endpoints and the shared HTTP helpers that the request tasks use. The tasks
 * call checkNetWorkStatus first and then dopost. dopost sends a map as a UTF-8 form POST and reads
 * the whole reply through convertStreamToString; a null reply means the request or read threw.
 * getNetBitmap separately downloads an image with a few retries. All members are static, and the
 * helpers block, so they belong on a background thread.
 */
package com.mirebex.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirebex.common.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NetworkManager {

	public static final String HASHCODE_STRING = "YOUR_HASHCODE";
	public static final String AGENTNO_STRING = "99999";				//agentno
	/**
	 * Null when IoUtils.getSDPath returns null, otherwise that path plus /ticketapp. getSDPath is
	 * called twice, once for the test and once for the value.
	 */
	public static final String BASE_SDCARD = null == IoUtils.getSDPath() ? null : (IoUtils.getSDPath() + "/ticketapp");
	
	/**
	 * Every endpoint below is URL_BASE plus a path. Most use the same script with c=tktforphone
	 * and pick the action through the a parameter, so changing the base moves them all.
	 */
	public static final String URL_BASE = "http://www.ticketapp.example";
	public static final String URL_LOGIN = URL_BASE + "/?c=tktforphone&a=login";										//登录	
	public static final String URL_ORDERLIST = URL_BASE + "/?c=tktforphone&a=getorder";								//订单列表
	public static final String URL_ORDERINFO = URL_BASE + "/?c=tktforphone&a=getorderinfo";								//订单详情
	public static final String URL_STALIST = URL_BASE + "/?c=tktforphone&a=getstationccx";								//车站列表
	public static final String URL_ESTIMATE = URL_BASE + "/?c=tktforphone&a=estimate";									//预估
	public static final String URL_LINELIST = URL_BASE + "/?c=tktforphone&a=getline" ;									//线路列表
	public static final String URL_FRIENDLIST = URL_BASE + "/?c=tktforphone&a=getfriend" ;								//好友列表
	public static final String URL_DESLIST = URL_BASE + "/?c=tktforphone&a=getdestination" ;							//目的地列表
	public static final String URL_CHARGEFEE = URL_BASE + "/?c=tktforphone&a=getchargefee";								//服务费信息
	public static final String URL_INSUREFEE = URL_BASE + "/?c=tktforphone&a=getinsurefee";								//保险费信息
	public static final String URL_ABOUTME = URL_BASE + "/?c=tktforphone&a=getaboutme" ;								//关于我们
	public static final String URL_USERGUIDE = URL_BASE + "/?c=tktforphone&a=getguide" ;
	public static final String URL_REGESTER = URL_BASE + "/?c=tktforphone&a=regester" ;									//注册
	public static final String URL_SUBMITORDER = URL_BASE + "/?c=tktforphone&a=commitorder" ;							//提交订单
	public static final String URL_SUBMITORDER2 = URL_BASE + "/?c=tktforphone&a=commitorder2" ;
	public static final String URL_FRIENDADD = URL_BASE + "/?c=tktforphone&a=addfriend" ;
	public static final String URL_RETURN = URL_BASE + "/returnforphone.php" ;
	public static final String URL_RETURN_ALIPAY = URL_BASE + "/returnaliforphone.php" ;
	public static final String URL_ALIAUTHTOKEN = URL_BASE + "/?c=tktforphone&a=aopoauthtoken" ;						//支付宝用户授权
	public static final String URL_VERIFYSIGN = URL_BASE + "/?c=tktforphone&a=verifysign";								//核对签名
	public static final String URL_SENDVERIFICODE = URL_BASE + "/?c=tktforphone&a=sendverificode";						//发送验证码
	public static final String URL_RELATEORDER = URL_BASE + "/?c=tktforphone&a=relateorder";							//关联订单
	public static final String URL_MESSAGE = URL_BASE + "/?c=tktforphone&a=getmessageccx";
	public static final String URL_CLIENTBACK = URL_BASE + "/?c=tktforphone&a=clientback";
	public static final String URL_ALIUSERINFOSHARE = URL_BASE + "/?c=tktforphone&a=aopusershare";						//支付宝用户信息共享
	public static final String URL_VERSION = URL_BASE + "/?c=tktforphone&a=getversionforandroid";						//更新版本
	public static final String URL_UPDATEMEMBERINFO = URL_BASE + "/?c=tktforphone&a=updatememinfo";						//更新会员信息
	public static final String URL_UPDATEPASS = URL_BASE + "/?c=tktforphone&a=updatepass";								//修改密码
	public static final String URL_RESETPASS = URL_BASE + "/?c=tktforphone&a=resetpass";								//重置密码
	public static final String URL_FEEDBACK = URL_BASE + "/?c=tktforphone&a=feedback";									//提交反馈
	public static final String URL_FEEDBACKLIST = URL_BASE + "/?c=tktforphone&a=getfeed";								//获取反馈列表
	public static final String URL_YOUHUILIST = URL_BASE + "/?c=tktforphone&a=getyouhui";								//优惠列表
	public static final String URL_REQUEST_UNIONPAY = URL_BASE + "/?c=tktforphone&a=requestorderforunionpay";
	public static final String URL_NOTICE = URL_BASE + "/?c=tktforphone&a=getnotice";									//获取公告
	public static final String URL_CITYLIST = URL_BASE + "/?c=tktforphone&a=getcityccx";								//获取市区列表
	public static final String URL_CONTRACT = URL_BASE + "/?c=tktforphone&a=getcontractccx";							//获取合同
	
	
	/**
	 * Returns true only when an active network exists and reports itself connected. Any exception,
	 * such as a null context or missing service, is printed and gives false.
	 */
	public static boolean checkNetWorkStatus(Context context)
	{
		boolean result = false;
		
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo net = cm.getActiveNetworkInfo();
			if (net != null && net.isConnected())
				result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Unlike checkNetWorkStatus, this checks only the type of the active network, not whether it
	 * is connected. It has no catch, so exceptions reach the caller.
	 */
	public static boolean checkWifiStatus(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo net = cm.getActiveNetworkInfo();
		if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI)
			return true;
		else
			return false;
	}

	/**
	 * Returns the whole reply body as one string, or null when building, sending or reading throws
	 * IllegalStateException or IOException. The HTTP status code is not checked, so an error page
	 * body comes back like any other reply.
	 */
	public static String dopost(String desUrl, HashMap<String, String> params) {

		String result = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(desUrl);
		
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// A null or empty map still sends a POST, just with an empty form body.
		if(null != params && !params.isEmpty())
		{
			Set<String> keys = params.keySet();
			// HashMap iteration order is unspecified, so form fields may be sent in any order.
			for(Iterator<String> it=keys.iterator();it.hasNext();){
			    String key = it.next();
			    BasicNameValuePair pair = new BasicNameValuePair(key,params.get(key));
			    list.add(pair);
			}
		}
		
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(list,"utf-8");
			httpRequest.setEntity(p_entity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			HttpEntity entity = httpResponse.getEntity();
			InputStream reader = entity.getContent();
			result = convertStreamToString(reader);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after either caught exception too, releasing the client's connections whether or
		// not the request succeeded.
		httpClient.getConnectionManager().shutdown();
		
		return result;
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so "{\n \"a\":1\n}"
	 * becomes "{ \"a\":1}". The stream is decoded with the platform default charset and closed in
	 * the finally block.
	 */
	public static String convertStreamToString(InputStream is) { 
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
	    StringBuilder sb = new StringBuilder(); 
	    String line = null; 
	  
	    try { 
	        while ((line = reader.readLine()) != null) { 
	            sb.append(line); 
	        } 
	    } catch (IOException e) { 
	        e.printStackTrace(); 
	    } finally { 
	        try { 
	            is.close(); 
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        } 
	    } 
	  
	    return sb.toString(); 
	}
	
	/**
	 * 得到网络图片
	 */
	public static Bitmap getNetBitmap(String url)
	{
		Bitmap tempbitmap = null;
		int time = 0;
		// Allows three attempts. Each failure bumps time, and while time is below 3 the loop
		// sleeps one second and retries. The third failure prints its trace and ends with time 3
		// and a null bitmap.
		int RETRY_TIME = 3;
		
		do
		{
			try
			{
				URL imageUrl = new URL(url);
				InputStream in = (InputStream) imageUrl.getContent();
				// decodeStream returns null for data it cannot decode. That counts as success
				// here, so the loop breaks without retrying.
				tempbitmap = BitmapFactory.decodeStream(in);
				
				in.close();
				break;
			}
			catch(MalformedURLException e)
			{
				if(++time < RETRY_TIME)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException el){}
				}
				else
					e.printStackTrace();
			}
			catch (IOException e) 
			{
				if(++time < RETRY_TIME)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException el){}
				}
				else
					e.printStackTrace();
			}			
		}while(time < RETRY_TIME);
	
		// Null after three failed attempts or an undecodable image.
		return tempbitmap;
	}
}
