package android.stig.lips_dealer;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's device has its external storage mounted (Robolectric's own default has it removed),
 * so App.onCreate finds it as a phone with an SD card would.
 */
@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}
}
