/*
 * Fetches a plain-text update descriptor over HTTP and splits it on '&' into an UpdateInfo. The
 * reply's lines are joined with no separator, fields 1 to 4 become version, name, description and
 * download URL, and field 0 is ignored.
 */
package com.bratetra.lib.update;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateInfoService {
	private String url;
	/**
	 * Used for both the connect and the read timeout, in milliseconds: 10 seconds each.
	 */
	private int TIMEOUT = 10 * 1000;// 超时

	public UpdateInfoService(String url) {
		this.url = url;
	}

	public UpdateInfo getUpDateInfo() {
		String path = url;
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply cut off partway is not used.
			sb.setLength(0);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String text = sb.toString();
		UpdateInfo info = null;
		// An empty or failed reply yields null; for "x&3&App&Fixes&U" the version is "3" and the
		// URL is "U".
		if(!TextUtils.isEmpty(text)){
			info = new UpdateInfo();
			info.setVersion(text.split("&")[1]);
			info.setName(text.split("&")[2]);
			info.setDescription(text.split("&")[3]);
			info.setUrl(text.split("&")[4]);
		}
		return info;
	}
}
