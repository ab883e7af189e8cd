/*
 * Declares the content URIs for the app's six tables. All of them share one provider authority and
 * differ only in the last path segment. DealerDao passes these URIs to every ContentResolver call
 * it makes.
 */
package android.stig.lips_dealer.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the app's tables.
 */
public class DatabaseContracts {

	public static final class DealerInfoTable implements BaseColumns {
		public static final Uri dealerInfoUri = Uri
				.parse("content://android.stig.lips_dealer.provider/DealerApp_DealerInfo");
	}

	/**
	 * This table holds the confirmation records that insertReceiveVehicle writes, and it is keyed
	 * by RV_ID. It is a separate table from ReceivedVehicleTable below.
	 */
	public static final class ReceiveVehicleTable implements BaseColumns {
		public static final Uri receiveVehicleUri = Uri
				.parse("content://android.stig.lips_dealer.provider/DealerApp_ReceiveVehicle");
	}

	/**
	 * This table holds the vehicle list itself, in which STATUS separates unconfirmed vehicles (0)
	 * from confirmed ones (1).
	 */
	public static final class ReceivedVehicleTable implements BaseColumns {
		public static final Uri receivedVehicleUri = Uri
				.parse("content://android.stig.lips_dealer.provider/DealerApp_Received_Vehicles");
	}

	public static final class SatisfactionTable implements BaseColumns {
		public static final Uri satisfactionUri = Uri
				.parse("content://android.stig.lips_dealer.provider/DealerApp_Satisfaction");
	}

	public static final class LogTable implements BaseColumns {
		public static final Uri logUri = Uri
				.parse("content://android.stig.lips_dealer.provider/DealerApp_Logs");
	}

	public static final class SendFailedTable implements BaseColumns {
		public static final Uri sendFailedUri = Uri
				.parse("content://android.stig.lips_dealer.provider/DealerApp_SendFailedData");
	}

}
