/*
 * Carries the app version details a server returns: name, description, download path and an
 * update-level code. parseVersion fills the first three from JSON, while versionUpdateCode stays 0
 * until setVersionUpdateCode is called.
 */
package com.mirebex.bean;

import com.mirebex.common.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion implements Serializable
{
	
	public String versionName; // 版本名称
	public String versionDesc; // 版本描述
	public String appPathUrl; // APP路径URL

	/**
	 * No constructor sets this field, so it starts at 0, which is VERSION_HAVENT_UPDATE.
	 */
	public int versionUpdateCode; // 版本更新类型，取值见下列VERSION_*常量
	
	public static final int VERSION_FORCED_UPDATE=3; //强制升级
	public static final int VERSION_RECOMMENDED_UPDATE=2; //推荐升级
	public static final int VERSION_HAVE_UPDATE=1; //可升级
	public static final int VERSION_HAVENT_UPDATE=0; //无需升级

	public AppVersion(String versionName)
	{
		this.versionName = versionName;
	}

	public AppVersion(String versionName, String versionDesc, String appPathUrl)
	{
		this.versionName = versionName;
		this.versionDesc = versionDesc;
		this.appPathUrl = appPathUrl;
	}

	
 
	public String getVersionName()
	{
		return versionName;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public String getVersionDesc()
	{
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc)
	{
		this.versionDesc = versionDesc;
	}

	public String getAppPathUrl()
	{
		return appPathUrl;
	}

	public void setAppPathUrl(String appPathUrl)
	{
		this.appPathUrl = appPathUrl;
	}

	public int getVersionUpdateCode()
	{
		return versionUpdateCode;
	}

	public void setVersionUpdateCode(int versionUpdateCode)
	{
		this.versionUpdateCode = versionUpdateCode;
	}

	/**
	 * 解析远程服务器返回JSON字符串获取版本信息
	 * 
	 * @param jsonString
	 * @return 解析失败或字符串为空时返回null
	 */
	public static AppVersion parseVersion(String jsonString)
	{
		AppVersion version = null;
		// Null or empty input skips parsing and returns null.
		if (!StringUtils.isEmpty(jsonString))
		{
			JSONObject temp;
			try
			{
				temp = new JSONObject(jsonString);
				// getString throws JSONException if versionid, versiondesc or pathurl is missing.
				// The catch only prints it, so the caller gets null, just as for empty input.
				version = new AppVersion(temp.getString("versionid"), temp.getString("versiondesc"), temp.getString("pathurl"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return version;
	}
}
