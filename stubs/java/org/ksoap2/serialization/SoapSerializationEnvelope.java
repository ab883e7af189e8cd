/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope):
 * writes the outgoing SoapObject as a SOAP 1.1 envelope and gives back the
 * first value of the reply.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET services take the parameters in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Type mappings apply to replies that name an xsi:type; the replies read
	 * here carry plain text, so there is nothing to map.
	 */
	public void addMapping(String namespace, String name, Class<?> clazz) {
	}

	/** The request as SOAP 1.1 XML. */
	public String toXml() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		sb.append(dotNet ? "<" + call.getName() + " xmlns=\"" : "<n0:" + call.getName() + " xmlns:n0=\"");
		sb.append(call.getNamespace()).append("\">");
		for (PropertyInfo p : call.getProperties()) {
			sb.append('<').append(p.getName()).append('>');
			sb.append(escape(String.valueOf(p.getValue())));
			sb.append("</").append(p.getName()).append('>');
		}
		sb.append(dotNet ? "</" + call.getName() + ">" : "</n0:" + call.getName() + ">");
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The first value of the reply, or null when it has none. */
	public Object getResponse() {
		SoapObject reply = (SoapObject) bodyIn;
		if (reply == null || reply.getProperties().isEmpty()) {
			return null;
		}
		return reply.getProperties().get(0).getValue();
	}
}
