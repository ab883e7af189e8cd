/*
 * Covers the receive history list, the satisfaction screen and the list of stored ratings. A
 * rating is saved locally, then submitted, and afterwards the screen reopens read-only. A refused
 * or offline submit keeps the draft editable and records the failure in the send-failed table.
 */
package android.stig.lips_dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.stig.lips_dealer.database.DatabaseContracts;
import android.stig.lips_dealer.ui.ReceiveHistoryActivity;
import android.stig.lips_dealer.ui.ResearchActivity;
import android.stig.lips_dealer.ui.SatisfactionActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Receive history, rating a receipt's carrier and the list of ratings. */
public class RatingTest extends WithServer {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sets score and message and returns the same screen, so a save or submit click can follow in
	 * one expression.
	 */
	private static SatisfactionActivity rate(SatisfactionActivity screen, int score, String message) {
		((RatingBar) screen.findViewById(R.id.sat_ratingBar)).setRating(score);
		((EditText) screen.findViewById(R.id.sat_edt_msg)).setText(message);
		return screen;
	}

	/**
	 * Opens the rating screen directly from a receipt id and an RV_ID, so a receipt unknown to the
	 * server can be tried.
	 */
	private static SatisfactionActivity openRating(String gvid, int rvId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SatisfactionActivity.class)
				.putExtra(App.gvidKey, gvid).putExtra("RV_ID", rvId);
		return Robolectric.buildActivity(SatisfactionActivity.class, intent).setup().get();
	}

	@Test
	public void historyShowsEachReceiptNewestFirst() throws Exception {
		login("dealer01", "123456", false);
		receive(0);
		// Advancing the clock one second gives the two receipts different times, so newest-first
		// order is defined.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		receive(1, 2);

		ReceiveHistoryActivity screen = start(ReceiveHistoryActivity.class);
		ListView list = screen.findViewById(R.id.history_list);
		// The first receipt holds one vehicle and the second holds two; the newer one is row 0.
		assertEquals(2, list.getAdapter().getCount());
		View newest = row(list, 0);
		assertEquals("2 辆", ((TextView) newest.findViewById(R.id.history_item_count)).getText().toString());
		ViewGroup vehicles = newest.findViewById(R.id.history_item_linear);
		assertEquals(3, vehicles.getChildCount());
		assertEquals("LFV2A21K8N3000102    大众 迈腾", ((TextView) vehicles.getChildAt(0)).getText().toString());
		// Passing the newest row as convertView checks that reuse rebuilds the vehicle views: the
		// one-vehicle receipt ends with one child, not three.
		View recycled = list.getAdapter().getView(1, newest, list);
		assertEquals("1 辆", ((TextView) recycled.findViewById(R.id.history_item_count)).getText().toString());
		assertEquals(1, ((ViewGroup) recycled.findViewById(R.id.history_item_linear)).getChildCount());

		// The newest row's score button opens the rating for its receipt, GV2.
		row(list, 0).findViewById(R.id.history_item_score).performClick();
		Intent rating = shadowOf(screen).getNextStartedActivity();
		assertEquals(SatisfactionActivity.class.getName(), rating.getComponent().getClassName());
		assertEquals("GV2", rating.getStringExtra(App.gvidKey));
	}

	@Test
	public void ratingIsSavedThenSubmittedAndThenReadOnly() throws Exception {
		login("dealer01", "123456", false);
		Intent intent = receive(0);
		SatisfactionActivity screen = rate((SatisfactionActivity) follow(intent), 3, "准时");
		assertEquals("评分：3 分", ((TextView) screen.findViewById(R.id.sat_txt_score)).getText().toString());
		screen.findViewById(R.id.sat_btn_save).performClick();
		// A second save overwrites the first, leaving one row with score 4.
		rate(screen, 4, "准时，车况良好").findViewById(R.id.sat_btn_save).performClick();
		List<ContentValues> saved = rows(DatabaseContracts.SatisfactionTable.satisfactionUri);
		assertEquals(1, saved.size());
		assertEquals("4", saved.get(0).getAsString("SCORE"));

		screen.findViewById(R.id.sat_btn_ok).performClick();
		waitUntil(screen::isFinishing);
		// After the submit, the row's STATUS is 2 and the server holds score and message.
		// Reopening shows the rating with the bar disabled and submit hidden.
		assertEquals(2, (int) rows(DatabaseContracts.SatisfactionTable.satisfactionUri).get(0).getAsInteger("STATUS"));
		assertEquals(4, server.receipt("GV1").getInt("SCORE"));
		assertEquals("准时，车况良好", server.receipt("GV1").getString("MESSAGE"));

		SatisfactionActivity reopened = (SatisfactionActivity) follow(intent);
		assertEquals(4f, ((RatingBar) reopened.findViewById(R.id.sat_ratingBar)).getRating(), 0f);
		assertFalse(reopened.findViewById(R.id.sat_ratingBar).isEnabled());
		assertEquals(View.INVISIBLE, reopened.findViewById(R.id.sat_btn_ok).getVisibility());
	}

	@Test
	public void refusedOrOfflineSubmitKeepsTheDraftEditable() throws Exception {
		login("dealer01", "123456", false);
		SatisfactionActivity screen = rate(openRating("GV9", 9), 2, "晚到");
		screen.findViewById(R.id.sat_btn_ok).performClick();
		// The server refuses the unknown GV9. The screen stays open, submit stays visible, the row
		// stays at STATUS 1, and one failure is cached with the server's message.
		waitUntil(() -> "收车记录不存在：GV9".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sat_btn_ok).getVisibility());
		assertEquals(1, (int) rows(DatabaseContracts.SatisfactionTable.satisfactionUri).get(0).getAsInteger("STATUS"));
		ContentValues cached = rows(DatabaseContracts.SendFailedTable.sendFailedUri).get(0);
		assertEquals(1, (int) cached.getAsInteger("SENDTIMES"));
		assertEquals("收车记录不存在：GV9", cached.getAsString("FAILMESSAGE"));

		// Offline, the next submit adds a second failure row whose SENDTIMES reaches 3, and no
		// second rating row appears.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.findViewById(R.id.sat_btn_ok).performClick();
		waitUntil(() -> rows(DatabaseContracts.SendFailedTable.sendFailedUri).size() == 2
				&& rows(DatabaseContracts.SendFailedTable.sendFailedUri).get(1).getAsInteger("SENDTIMES") == 3);
		assertEquals(1, rows(DatabaseContracts.SatisfactionTable.satisfactionUri).size());
	}

	@Test
	public void ratingListShowsStoredRatingsAndReopensThem() throws Exception {
		// Saving without touching the bar stores a rating that the list shows with its TIME and
		// the s5 drawable.
		openRating("GV1", 1).findViewById(R.id.sat_btn_save).performClick();
		ResearchActivity screen = start(ResearchActivity.class);
		ListView list = screen.findViewById(R.id.reserach_list);
		assertEquals(1, list.getAdapter().getCount());
		View rating = row(list, 0);
		assertEquals(App.dbHelper.querySatisfactions().get(0).get("TIME"),
				((TextView) rating.findViewById(R.id.sat_item_info)).getText().toString());
		assertEquals(R.drawable.s5, shadowOf(rating.findViewById(R.id.sat_item_img).getBackground()).getCreatedFromResId());

		// The row's score button reopens that rating with its RV_ID and receipt id.
		rating.findViewById(R.id.sat_item_score).performClick();
		Intent reopen = shadowOf(screen).getNextStartedActivity();
		assertEquals(SatisfactionActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals(1, reopen.getIntExtra("RV_ID", 0));
		assertEquals("GV1", reopen.getStringExtra(App.gvidKey));
	}
}
