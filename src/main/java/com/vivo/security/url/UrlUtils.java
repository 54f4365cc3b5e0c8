/*
 * Splits a URL at '?' into base and query, optionally appending extra key=value pairs to the
 * query.
 */
package com.vivo.security.url;

import android.text.TextUtils;

import java.util.Map;

public class UrlUtils
{
  public static String buildQuery(String url, Map<String, String> params)
  {
    StringBuilder builder = new StringBuilder();
    if (!TextUtils.isEmpty(url) && url.contains("?")) {
      builder.append(url.split("[?]", -1)[1]);
    }
    
    if (params != null && !params.isEmpty()) {
      if (builder.length() != 0) {
        builder.append('&');
      }
      for (Map.Entry<String, String> entry : params.entrySet()) {
        builder.append(entry.getKey()).append('=')
            .append(entry.getValue()).append('&');
      }
      
      // Removes the & left after the last pair; keys and values are appended unescaped.
      int length = builder.length(); 
      if (length != 0) {
        builder.deleteCharAt(length - 1);
      }
    }
    return builder.toString();
  }
  
  public static String getBaseUrl(String url)
  {
    if ((TextUtils.isEmpty(url)) || (!url.contains("?"))) {
      return null;
    }
    return url.split("[?]")[0];
  }
}
