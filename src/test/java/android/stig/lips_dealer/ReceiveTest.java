/*
 * Drives the receive, status and tracking screens through Robolectric against the dealer server
 * that WithServer starts for each test. It logs in first where a screen needs a session, then
 * checks what the screens show, what the app stores through its content provider and what the
 * server recorded. Tests that send vehicles use sendSelected to tap rows and confirm the dialog.
 * They then use waitUntil to run the main looper until the app's worker thread has reported back.
 * Each test starts from the server's DEFAULT_DATA, so counts such as dealer01's three waiting
 * vehicles come from that data.
 */
package android.stig.lips_dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.stig.lips_dealer.database.DatabaseContracts;
import android.stig.lips_dealer.database.NodeInfo;
import android.stig.lips_dealer.ui.ReceiveVehicleActivity;
import android.stig.lips_dealer.ui.SatisfactionActivity;
import android.stig.lips_dealer.ui.StatusVehicleActivity;
import android.stig.lips_dealer.ui.VinDetailActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratetra.lib.utils.SoapUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Receiving vehicles, the status list and a vehicle's tracking against the dealer server stand-in. */
public class ReceiveTest extends WithServer {

	/**
	 * The Robolectric application, shared by the tests for content resolver calls, system services
	 * and string resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads a TextView's text as a String; an id that names a view of another type throws
	 * ClassCastException.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Identifies a row's check mark by the resource id its drawable was built from; index 2 is the
	 * right-hand drawable in the left, top, right, bottom order.
	 */
	private static int checkIcon(View row) {
		return shadowOf(((TextView) row.findViewById(R.id.pull_item_vin)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	/**
	 * Starts the tracking screen directly with the VIN as its only extra, skipping the list
	 * screens; setup leaves it resumed, but its reply from the server still needs waitUntil.
	 */
	private static VinDetailActivity openTracking(String vin) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VinDetailActivity.class).putExtra("vin", vin);
		return Robolectric.buildActivity(VinDetailActivity.class, intent).setup().get();
	}

	@Test
	public void dealerReceivesTwoOfThreeVehicles() throws Exception {
		login("dealer01", "123456", false);
		ReceiveVehicleActivity screen = openReceive();
		ListView list = screen.findViewById(R.id.list_view);
		// Row 0 shows its date label and row 1 hides it, and row 2's VIN text carries trailing
		// spaces before brand and model.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.textView).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.textView).getVisibility());
		assertEquals("2026-12-12", text(row(list, 2), R.id.textView));
		assertEquals("LFV2A21K8N3000103    奥迪 A4L\n交车地点：未知", text(row(list, 2), R.id.pull_item_vin));

		// Selecting rows 0 and 1 makes the confirm dialog count 2; its message is read from the
		// dialog's own decor view.
		sendSelected(screen, 0, 1);
		assertEquals("确定接收选中的 2 辆车？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		// peek leaves the rating intent queued so the next line can take it.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent rating = shadowOf(screen).getNextStartedActivity();
		assertEquals(SatisfactionActivity.class.getName(), rating.getComponent().getClassName());
		// The server's receipt id GV1 is passed on to the rating screen under App.gvidKey.
		assertEquals("GV1", rating.getStringExtra(App.gvidKey));

		// The local receipt record keeps the same id, the RV_ID in the intent links it to both
		// received vehicles, and nothing is cached as failed because the server accepted.
		Map<String, Object> record = App.dbHelper.queryReceiveVehicles().get(0);
		assertEquals("GV1", record.get("GVID"));
		assertEquals(2, App.dbHelper.queryReceivedVehicleByRvId(rating.getIntExtra("RV_ID", 0)).size());
		assertTrue(rows(DatabaseContracts.SendFailedTable.sendFailedUri).isEmpty());
		assertEquals("[\"LFV2A21K8N3000101\",\"LFV2A21K8N3000102\"]", server.receipt("GV1").getJSONArray("VINCODES").toString());

		// Reopening the screen marks the received vehicles: row 0 gets the pressed check icon and
		// row 2 the plain one.
		ReceiveVehicleActivity again = openReceive();
		ListView list2 = again.findViewById(R.id.list_view);
		assertEquals(R.drawable.btn_check_on_pressed, checkIcon(row(list2, 0)));
		assertEquals(R.drawable.btn_check_off, checkIcon(row(list2, 2)));
		// A received row cannot be selected, so pressing send with nothing selected only brings
		// the toast asking for a selection.
		shadowOf(list2).performItemClick(0);
		again.findViewById(R.id.receive_btn_send).performClick();
		waitUntil(() -> "请先选择接收车辆".equals(ShadowToast.getTextOfLatestToast()));

		// Tapping the VIN text, not the row, opens tracking for that VIN with its trailing spaces
		// kept.
		row(list2, 2).findViewById(R.id.pull_item_vin).performClick();
		assertEquals("LFV2A21K8N3000103    ", shadowOf(again).getNextStartedActivity().getStringExtra("vin"));
	}

	@Test
	public void secondReceiptFromTheSameScreenReachesTheServer() throws Exception {
		login("dealer01", "123456", false);
		ReceiveVehicleActivity screen = openReceive();
		sendSelected(screen, 0, 1);
		// getNextStartedActivity takes the first rating intent off the queue, so the wait after
		// the second send passes only once a new screen is started.
		waitUntil(() -> shadowOf(screen).getNextStartedActivity() != null);
		// The second send from the same open screen must become its own receipt GV2 with only row
		// 2's VIN, leaving GV1 at two VINs.
		sendSelected(screen, 2);
		assertEquals("确定接收选中的 1 辆车？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		waitUntil(() -> shadowOf(screen).getNextStartedActivity() != null);
		assertEquals(2, server.receipt("GV1").getJSONArray("VINCODES").length());
		assertEquals("[\"LFV2A21K8N3000103\"]", server.receipt("GV2").getJSONArray("VINCODES").toString());
	}

	@Test
	public void refreshThatEmptiesTheListTakesItsRowsAway() throws Exception {
		// dealer02 has one waiting vehicle in the server's data.
		login("dealer02", "0000", false);
		ReceiveVehicleActivity screen = openReceive();
		ListView list = screen.findViewById(R.id.list_view);
		assertEquals(1, list.getCount());
		// The one vehicle was received meanwhile from another device.
		SoapUtils.Send(App.serviceUrl, "ReceiveData",
				"{\"DATATYPE\":\"RECEIVEVEHICLE\",\"SALESCODE\":\"S1002\",\"VEHICLES\":[{\"VINCODE\":\"LFV2A21K8N3000201\"}]}");
		// The server now counts that vehicle as received, so the refresh must empty the list and
		// hide the send button rather than keep stale rows.
		screen.findViewById(R.id.receive_btn_refresh).performClick();
		// The refresh shows a progress dialog, and its closing marks the end of the fetch.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getCount());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.receive_btn_send).getVisibility());
	}

	@Test
	public void storedRowsAreReachedByTheirKeysAndReadingNotifiesNoOne() throws Exception {
		login("dealer01", "123456", false);
		// Receiving row 0 leaves rows in the receive, received-vehicle and log tables for the key
		// checks below.
		receive(0);
		int[] changes = { 0 };
		// Counts change notifications on the received-vehicle table; a plain read through
		// getVehicles must fire none, checked after idling the main looper.
		app.getContentResolver().registerContentObserver(DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri, false,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						changes[0]++;
					}
				});
		App.dbHelper.getVehicles();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, changes[0]);

		// Each entry pairs a table URI with its key column; the URI with a row's key appended must
		// address exactly that row for query, update and delete.
		Object[][] tables = { { DatabaseContracts.ReceiveVehicleTable.receiveVehicleUri, "RV_ID" },
				{ DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri, "VID" },
				{ DatabaseContracts.LogTable.logUri, "LOG_ID" } };
		for (Object[] table : tables) {
			String key = (String) table[1];
			long id = rows((Uri) table[0]).get(0).getAsLong(key);
			Uri row = ContentUris.withAppendedId((Uri) table[0], id);
			try (Cursor c = app.getContentResolver().query(row, null, null, null, null)) {
				assertEquals(1, c.getCount());
			}
			// Setting the key to its own value changes no data but must still report one affected
			// row.
			ContentValues same = new ContentValues();
			same.put(key, id);
			assertEquals(1, app.getContentResolver().update(row, same, null, null));
			// Delete runs last for each table, so the query and update above still find the row.
			assertEquals(1, app.getContentResolver().delete(row, null, null));
		}
	}

	@Test
	public void refusedReceiveIsUndoneAndItsRequestMarked() throws Exception {
		login("dealer01", "123456", false);
		ReceiveVehicleActivity screen = openReceive();
		// The same vehicle was received meanwhile from another device.
		SoapUtils.Send(App.serviceUrl, "ReceiveData",
				"{\"DATATYPE\":\"RECEIVEVEHICLE\",\"SALESCODE\":\"S1001\",\"VEHICLES\":[{\"VINCODE\":\"LFV2A21K8N3000101\"}]}");
		// The server already counts row 0's vehicle as received, so it refuses and its message
		// naming the VIN comes back as a toast.
		sendSelected(screen, 0);
		waitUntil(() -> "车辆已接收：LFV2A21K8N3000101".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());

		// A refused receipt opens no rating screen and its local record is removed, while the
		// request is cached as failed after one attempt, with the server's message.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(App.dbHelper.queryReceiveVehicles().isEmpty());
		ContentValues cached = rows(DatabaseContracts.SendFailedTable.sendFailedUri).get(0);
		assertEquals(1, (int) cached.getAsInteger("SENDTIMES"));
		assertEquals("车辆已接收：LFV2A21K8N3000101", cached.getAsString("FAILMESSAGE"));
	}

	@Test
	public void offlineReceiveStaysCached() throws Exception {
		login("dealer01", "123456", false);
		ReceiveVehicleActivity screen = openReceive();
		// With no active network the app sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sendSelected(screen, 0);
		waitUntil(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(App.dbHelper.queryReceiveVehicles().isEmpty());
		ContentValues cached = rows(DatabaseContracts.SendFailedTable.sendFailedUri).get(0);
		// The cached request records 3 send attempts, the disconnected message and a body that
		// still names the VIN.
		assertEquals(3, (int) cached.getAsInteger("SENDTIMES"));
		assertEquals(app.getString(R.string.network_disconnected), cached.getAsString("FAILMESSAGE"));
		assertTrue(cached.getAsString("SENDCONTENT").contains("LFV2A21K8N3000101"));
	}

	@Test
	public void statusListShowsTransportStateAndOpensTracking() throws Exception {
		login("dealer01", "123456", false);
		StatusVehicleActivity screen = start(StatusVehicleActivity.class);
		ListView list = screen.findViewById(R.id.list_view);
		// The list loads asynchronously, so the wait checks both that an adapter is set and that
		// it holds all four of dealer01's vehicles.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("在途", text(row(list, 2), R.id.status));
		assertEquals("已接收", text(row(list, 3), R.id.status));
		assertTrue(text(row(list, 3), R.id.pull_item_vin).endsWith("当前位置：上海市嘉定区安亭镇"));

		// Clicking a row opens tracking with that row's VIN, here without the trailing spaces the
		// receive screen's VIN carries.
		shadowOf(list).performItemClick(3);
		Intent tracking = shadowOf(screen).getNextStartedActivity();
		assertEquals(VinDetailActivity.class.getName(), tracking.getComponent().getClassName());
		assertEquals("LFV2A21K8N3000104", tracking.getStringExtra("vin"));
	}

	@Test
	public void trackingShowsCarrierAndNodesNewestFirst() throws Exception {
		// Tracking needs no login; the VIN is padded as the receive screen sends it.
		VinDetailActivity screen = openTracking("LFV2A21K8N3000101    ");
		ListView nodes = screen.findViewById(R.id.track_view);
		waitUntil(() -> nodes.getAdapter() != null);
		assertEquals("安达物流", text(screen.getWindow().getDecorView(), R.id.carrier_tv));
		assertEquals("13800000001", text(screen.getWindow().getDecorView(), R.id.carrier_phone_tv));
		assertEquals("沪A12345", text(screen.getWindow().getDecorView(), R.id.carrier_number_tv));
		// The destination codes are shown one per line.
		assertEquals("上海嘉定\n上海闵行", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
		// Three tracking nodes come back newest first: only the top row's radio button is checked.
		assertEquals(3, nodes.getAdapter().getCount());
		View newest = row(nodes, 0);
		assertEquals("已到达", text(newest, R.id.node_status));
		assertEquals("到达经销商", text(newest, R.id.node_status_desc));
		assertEquals("2026-12-10 09:30:00", text(newest, R.id.time));
		assertTrue(((RadioButton) newest.findViewById(R.id.radio_button)).isChecked());
		assertEquals("在途", text(row(nodes, 1), R.id.node_status));
		assertTrue(!((RadioButton) row(nodes, 1).findViewById(R.id.radio_button)).isChecked());
	}

	@Test
	public void trackingFailsForUnknownOrMissingVin() throws Exception {
		// An unknown VIN shows the server's error toast and then the app's general failure toast,
		// which showedToast finds among all shown toasts; the screen stays open.
		VinDetailActivity unknown = openTracking("LFV0000000000000");
		waitUntil(() -> "车辆不存在：LFV0000000000000".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("获取详细信息失败，请稍后重试！"));
		assertTrue(!unknown.isFinishing());

		// Without a vin extra the screen shows its VIN error toast and finishes during setup.
		VinDetailActivity none = start(VinDetailActivity.class);
		assertTrue(none.isFinishing());
		assertEquals("VIN码异常，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parsingToleratesMissingFields() {
		// parseVehicleList cuts the arrival time to its date part and fills a missing NOWADDRESS
		// with an empty string; an empty object or null input gives an empty list, not an
		// exception.
		List<Map<String, Object>> vehicles = App.parseVehicleList("VEHICLES", "{\"VEHICLES\":[{\"VINCODE\":\"V1\","
				+ "\"BRAND\":\"B\",\"MODEL\":\"M\",\"ArrivedTime\":\"2026-12-10 09:30:00\",\"TRANSSTATE\":\"在途\"}]}");
		assertEquals("2026-12-10", vehicles.get(0).get("ArrivedTime"));
		assertEquals("", vehicles.get(0).get("NOWADDRESS"));
		assertTrue(App.parseVehicleList("VEHICLES", "{}").isEmpty());
		assertTrue(App.parseVehicleList("VEHICLES", null).isEmpty());

		// parseDealInfo splits TOCODE on both ASCII and full-width commas into lines, gives a
		// missing carrier as an empty string, turns commas in node names into line breaks and the
		// ISO T into a space, yet leaves a missing address null.
		Bundle deal = App.parseDealInfo("TRACKING", "{\"TOCODE\":\"甲,乙，丙\",\"TRACKING\":[{\"NODENAME\":\"在途,途经济南\","
				+ "\"RECORDTIME\":\"2026-12-08T20:15:00\"}]}");
		assertEquals("甲\n乙\n丙", deal.getString("toCode"));
		assertEquals("", deal.getString("carrier"));
		NodeInfo node = deal.<NodeInfo>getParcelableArrayList("InfoList").get(0);
		assertEquals("在途\n途经济南", node.getNodeName());
		assertEquals("2026-12-08 20:15:00", node.getRecordTime());
		assertNull(node.getAddress());
		assertTrue(App.parseDealInfo("TRACKING", null).getParcelableArrayList("InfoList").isEmpty());
	}
}
