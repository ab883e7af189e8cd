/*
 * Stand-in for ksoap2's HttpTransportSE (see org.ksoap2.SoapEnvelope): posts
 * the envelope over HTTP and reads the reply's body into envelope.bodyIn.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

	private final String url;
	/** Kept for callers; this stand-in keeps no dumps. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = conn.getOutputStream();
		out.write(envelope.toXml().getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + code);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		envelope.bodyIn = parse(body.toByteArray());
	}

	/** The element in the reply's Body, with its child elements as properties. */
	private static SoapObject parse(byte[] xml) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IOException("not a SOAP reply", e);
		}
		Element body = (Element) doc.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
		Element reply = body == null ? null : firstElement(body);
		if (reply == null) {
			throw new IOException("empty SOAP reply");
		}
		// A SOAP fault is thrown here as a plain IOException carrying the faultstring text,
		// whereas ksoap2 reads a fault into a SoapFault object.
		if ("Fault".equals(reply.getLocalName())) {
			Node fault = reply.getElementsByTagName("faultstring").item(0);
			throw new IOException(fault == null ? "SOAP fault" : fault.getTextContent());
		}
		SoapObject result = new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
		for (Node n = reply.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				PropertyInfo p = new PropertyInfo();
				p.setName(n.getLocalName());
				// Each child's value is kept as its plain text String, whereas ksoap2 gives a
				// simple text child as a SoapPrimitive.
				p.setValue(n.getTextContent());
				result.addProperty(p);
			}
		}
		return result;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
