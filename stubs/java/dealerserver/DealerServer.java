/*
 * Stand-in for the dealer web service, which can't be had here: a small HTTP
 * server that answers the app's SOAP 1.1 ReceiveData(json) calls and serves
 * the update text. It starts from the data file stubs/dealer-data.json
 * (dealers, their vehicles with carrier and tracking nodes, the current
 * version) and keeps receipts, scores and password changes while it runs.
 *
 *   POST /LIPS_DataAccess_DealerApp.asmx   SOAP ReceiveData, JSON in and out
 *   GET  /update/update_dealer.txt         "dealer&code&name&description&apk url"
 *
 * Run on its own: java dealerserver.DealerServer [port] [data file]
 */
package dealerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DealerServer {

	public static final String SERVICE_PATH = "/LIPS_DataAccess_DealerApp.asmx";
	public static final String UPDATE_PATH = "/update/update_dealer.txt";
	public static final String DEFAULT_DATA = "stubs/dealer-data.json";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer http;
	private final JSONObject data;
	private final JSONArray receipts = new JSONArray();
	private int nextReceipt = 1;

	private DealerServer(int port, String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(SERVICE_PATH, this::handleService);
		http.createContext(UPDATE_PATH, this::handleUpdate);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 takes a free one) with the data file's contents. */
	public static DealerServer start(int port, String dataFile) throws IOException, JSONException {
		return new DealerServer(port, dataFile);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The receipt with that GVID as kept so far, or null. */
	public JSONObject receipt(String gvid) throws JSONException {
		return find(receipts, "GVID", gvid);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8002;
		DealerServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println("Dealer server on http://127.0.0.1:" + server.getPort()
				+ " (start the app with -Dlips.server=http://127.0.0.1:" + server.getPort() + ")");
	}

	// ******************** HTTP ********************

	private void handleUpdate(HttpExchange exchange) throws IOException {
		try {
			JSONObject version = data.getJSONObject("version");
			String apkUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + version.getString("apk");
			String text = "dealer&" + version.getInt("code") + "&" + version.getString("name") + "&"
					+ version.getString("description") + "&" + apkUrl;
			reply(exchange, 200, "text/plain;charset=utf-8", text);
		} catch (JSONException e) {
			reply(exchange, 500, "text/plain;charset=utf-8", e.getMessage());
		}
	}

	private void handleService(HttpExchange exchange) throws IOException {
		String method = null;
		String json = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(
					new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			Node body = doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
			for (Node n = body.getFirstChild(); n != null && method == null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					method = n.getLocalName();
				}
			}
			Node param = doc.getElementsByTagNameNS("*", "json").item(0);
			json = param == null ? null : param.getTextContent();
		} catch (Exception e) {
			fault(exchange, "Bad SOAP request: " + e.getMessage());
			return;
		}
		if (!"ReceiveData".equals(method) || json == null) {
			fault(exchange, "Unknown method " + method);
			return;
		}
		String result;
		try {
			result = receiveData(new JSONObject(json)).toString();
		} catch (JSONException e) {
			fault(exchange, "Bad json: " + e.getMessage());
			return;
		}
		reply(exchange, 200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
				+ "<ReceiveDataResponse xmlns=\"" + NAMESPACE + "\"><ReceiveDataResult>" + escape(result)
				+ "</ReceiveDataResult></ReceiveDataResponse></soap:Body></soap:Envelope>");
	}

	private void fault(HttpExchange exchange, String message) throws IOException {
		reply(exchange, 500, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// ******************** ReceiveData ********************

	/** Answers one request; the reply echoes DATATYPE and CACHEID. */
	JSONObject receiveData(JSONObject request) throws JSONException {
		String type = request.optString("DATATYPE");
		JSONObject reply = new JSONObject();
		reply.put("DATATYPE", type);
		reply.put("CACHEID", request.opt("CACHEID"));
		String refusal;
		switch (type) {
		case "DEALERLOGIN":
			refusal = login(request, reply);
			break;
		case "REFRESHRECEIVEVEHICLES":
			refusal = vehicles(request, reply, true);
			break;
		case "RECEIVEVEHICLE":
			refusal = receive(request, reply);
			break;
		case "RECEIVEVEHICLESCORE":
			refusal = score(request);
			break;
		case "COMMONDITYINFO":
			refusal = vehicles(request, reply, false);
			break;
		case "RECEIVEVEHICLESTRACKING":
			refusal = tracking(request, reply);
			break;
		case "GETVERSION":
			refusal = version(reply);
			break;
		case "ChangePwd":
			return changePassword(request, reply);
		default:
			refusal = "未知的请求类型：" + type;
			break;
		}
		reply.put("SENDFLAG", refusal == null ? 1 : 0);
		reply.put("REMARK", refusal == null ? "" : refusal);
		return reply;
	}

	private String login(JSONObject request, JSONObject reply) throws JSONException {
		JSONObject dealer = find(data.getJSONArray("dealers"), "account", request.optString("USERACCOUNT"));
		if (dealer == null || !dealer.getString("password").equals(request.optString("PASSWORD"))) {
			return "用户名或密码错误";
		}
		reply.put("SALESCODE", dealer.getString("salesCode"));
		reply.put("DEALNAME", dealer.getString("name"));
		vehicles(dealer.getString("salesCode"), reply, true);
		JSONArray notifications = new JSONArray();
		int count = reply.getJSONArray("VEHICLES").length();
		if (count > 0) {
			notifications.put(new JSONObject().put("TITLE", "待接收车辆").put("MSG", "您有 " + count + " 辆车待接收"));
		}
		reply.put("NOTIFICATION", notifications);
		return null;
	}

	/** The dealer's vehicles in VEHICLES: all of them, or only those awaiting receipt. */
	private String vehicles(JSONObject request, JSONObject reply, boolean awaitingOnly) throws JSONException {
		String salesCode = request.optString("SALESCODE");
		if (find(data.getJSONArray("dealers"), "salesCode", salesCode) == null) {
			return "经销商不存在：" + salesCode;
		}
		vehicles(salesCode, reply, awaitingOnly);
		return null;
	}

	private void vehicles(String salesCode, JSONObject reply, boolean awaitingOnly) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject vehicle : vehiclesOf(salesCode)) {
			if (!awaitingOnly || !vehicle.getBoolean("RECEIVED")) {
				list.put(vehicleInfo(vehicle));
			}
		}
		reply.put("VEHICLES", list);
	}

	private String receive(JSONObject request, JSONObject reply) throws JSONException {
		String salesCode = request.optString("SALESCODE");
		JSONArray vins = request.optJSONArray("VEHICLES");
		if (vins == null || vins.length() == 0) {
			return "没有要接收的车辆";
		}
		List<JSONObject> vehicles = new ArrayList<JSONObject>();
		for (int i = 0; i < vins.length(); i++) {
			String vin = vins.getJSONObject(i).optString("VINCODE").trim();
			JSONObject vehicle = find(data.getJSONArray("vehicles"), "VINCODE", vin);
			if (vehicle == null || !vehicle.getString("DEALER").equals(salesCode)) {
				return "车辆不属于该经销商：" + vin;
			}
			if (vehicle.getBoolean("RECEIVED")) {
				return "车辆已接收：" + vin;
			}
			vehicles.add(vehicle);
		}
		String gvid = "GV" + (nextReceipt++);
		JSONArray received = new JSONArray();
		for (JSONObject vehicle : vehicles) {
			vehicle.put("RECEIVED", true);
			vehicle.put("TRANSSTATE", "已接收");
			received.put(vehicle.getString("VINCODE"));
		}
		receipts.put(new JSONObject().put("GVID", gvid).put("SALESCODE", salesCode)
				.put("VINCODES", received).put("RECEIVETIME", request.opt("RECEIVETIME"))
				.put("LAT", request.opt("LAT")).put("LON", request.opt("LON")));
		reply.put("GVID", gvid);
		return null;
	}

	private String score(JSONObject request) throws JSONException {
		JSONObject receipt = find(receipts, "GVID", request.optString("GVID"));
		if (receipt == null) {
			return "收车记录不存在：" + request.optString("GVID");
		}
		receipt.put("SCORE", request.opt("SCORE"));
		receipt.put("MESSAGE", request.opt("MESSAGE"));
		return null;
	}

	private String tracking(JSONObject request, JSONObject reply) throws JSONException {
		String vin = request.optString("VINCODE").trim();
		JSONObject vehicle = find(data.getJSONArray("vehicles"), "VINCODE", vin);
		if (vehicle == null) {
			return "车辆不存在：" + vin;
		}
		JSONObject dealer = find(data.getJSONArray("dealers"), "salesCode", vehicle.getString("DEALER"));
		reply.put("DEALERNAME", dealer == null ? null : dealer.getString("name"));
		for (String key : new String[] { "TRUCKCODE", "TRANSPORTERNAME", "DISPATCH_MOBILE", "TOCODE" }) {
			reply.put(key, vehicle.opt(key));
		}
		// 最新的节点在前
		List<JSONObject> nodes = new ArrayList<JSONObject>();
		JSONArray stored = vehicle.getJSONArray("TRACKING");
		for (int i = 0; i < stored.length(); i++) {
			nodes.add(stored.getJSONObject(i));
		}
		Collections.sort(nodes, (a, b) -> b.optString("RECORDTIME").compareTo(a.optString("RECORDTIME")));
		JSONArray list = new JSONArray();
		for (JSONObject node : nodes) {
			list.put(new JSONObject(node.toString()).put("TRANSPORTERNAME", vehicle.opt("TRANSPORTERNAME"))
					.put("TRUCKCODE", vehicle.opt("TRUCKCODE")));
		}
		reply.put("TRACKING", list);
		return null;
	}

	private String version(JSONObject reply) throws JSONException {
		JSONObject version = data.getJSONObject("version");
		reply.put("VERSIONCODE", version.getInt("code"));
		reply.put("TXTADDRESS", "http://127.0.0.1:" + getPort() + UPDATE_PATH);
		return null;
	}

	/** ChangePwd answers with Status and Mark. */
	private JSONObject changePassword(JSONObject request, JSONObject reply) throws JSONException {
		JSONObject dealer = find(data.getJSONArray("dealers"), "account", request.optString("Phone"));
		String refusal = null;
		if (dealer == null) {
			refusal = "账号不存在";
		} else if (!dealer.getString("password").equals(request.optString("OldPassword"))) {
			refusal = "原密码错误";
		} else {
			dealer.put("password", request.getString("NewPassword"));
		}
		reply.put("Status", refusal == null ? 1 : 0);
		reply.put("Mark", refusal == null ? "密码修改成功" : refusal);
		return reply;
	}

	// ******************** data ********************

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private List<JSONObject> vehiclesOf(String salesCode) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray vehicles = data.getJSONArray("vehicles");
		for (int i = 0; i < vehicles.length(); i++) {
			if (vehicles.getJSONObject(i).getString("DEALER").equals(salesCode)) {
				list.add(vehicles.getJSONObject(i));
			}
		}
		return list;
	}

	private static JSONObject vehicleInfo(JSONObject vehicle) throws JSONException {
		JSONObject info = new JSONObject();
		for (String key : new String[] { "VINCODE", "BRAND", "MODEL", "ArrivedTime", "NOWADDRESS", "TRANSSTATE" }) {
			info.put(key, vehicle.opt(key));
		}
		return info;
	}
}
