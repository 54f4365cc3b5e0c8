/*
 * Reads a string value from a JSON object, returning null instead of throwing when the key is
 * missing or JSON null.
 */
package com.vivo.doctors.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json文件读取辅助类
 *
 */
public class JsonHelper
{
	/**
	 * 读取String值
	 */
	public static String getJsonString(String key, JSONObject json)
	{
		String result = null;
		try
		{
			if (!json.isNull(key))
			{
				result = json.getString(key);
			}
		} catch (JSONException ex){
		}
		return result;
	}
	
}
