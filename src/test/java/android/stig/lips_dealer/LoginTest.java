package android.stig.lips_dealer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.stig.lips_dealer.helper.LoginPrefs;
import android.stig.lips_dealer.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends WithServer {

	@Test
	public void dealerLogsInAndLandsOnMainScreen() throws Exception {
		Intent next = login("dealer01", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("S1001", LoginPrefs.getSalesCode(RuntimeEnvironment.getApplication()));
		assertEquals(3, App.dbHelper.getVehicles().size());
	}
}
