/*
 * Sends a JSON string to a SOAP 1.1 web service method with ksoap2 and returns the reply as text.
 * The JSON travels as one property named "json" under the fixed namespace, and the SOAPAction is
 * that namespace plus the method name. Request and reply are written to the log file through
 * MyLog.v with dump. Any exception from the call is printed, and the method then returns null.
 */
package com.bratetra.lib.utils;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * SOAP 消息（基于.SOAP 协议）
 */
public class SoapUtils {

	private static String TAG = "SoapUtils";
	private static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * 
	 * @param url
	 *            服务器地址
	 * @param methodName
	 *            WebService方法名
	 * @param json
	 *            送出信息
	 * @return
	 */
	public static String Send(String url, String methodName, String json) {

		String result = null;

		MyLog.d(TAG, "========== Send START ==========" + url, false);
		MyLog.v(TAG, "jsonStr:" + json, true);

		PropertyInfo proInfo = new PropertyInfo();
		proInfo.setName("json");
		proInfo.setValue(json);
		// getClass throws NullPointerException for a null json, outside the try block, before any
		// request is sent.
		proInfo.setType(json.getClass());

		// 创建SoapObject对象
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
		soapObject.addProperty(proInfo);

		HttpTransportSE transportSE = new HttpTransportSE(url);
		 transportSE.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = transportSE;
		// 设置与.NET提供的Web Service保持较好的兼容性
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);
		envelope.encodingStyle = "UTF-8";
		// Maps the namespace's "string" type to JSONObject when the reply is read.
		envelope.addMapping(NAMESPACE, "string", JSONObject.class);

		try {
			// Blocking network call, e.g. method "Login" gives SOAPAction namespace + "Login"; on
			// Android it must not run on the main thread.
			transportSE.call(NAMESPACE + methodName, envelope);
			// 获取返回的数据
			Object response = envelope.getResponse();
			MyLog.v(TAG, "Return:" + response.toString(), true);
			MyLog.d(TAG, "========== Send END ==========", false);
			// result stays null unless a reply arrived.
			if (envelope.getResponse() != null) {
				result = response.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
