/*
 * Stand-in for the ksoap2 SOAP client library (org.ksoap2), which no package
 * registry here serves: a small SOAP 1.1 envelope holding what goes out and
 * what came back. Only the members the app calls.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	/** The SoapObject to send. */
	public Object bodyOut;
	/** The SoapObject that came back, set by the transport. */
	public Object bodyIn;
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
