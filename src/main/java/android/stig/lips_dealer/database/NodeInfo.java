/*
 * Holds one tracking node (carrier, node name, record time, submitted info, address, truck code)
 * and moves it between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor handle the seven fields in the same order, and CREATOR relies on that order to
 * unpack. truckCode is not a public constructor argument, so it is set only through setTruckCode
 * or read from a parcel.
 */
package android.stig.lips_dealer.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跟踪节点
 */
public class NodeInfo implements Parcelable {

	private int id;
	private String transporterName;
	private String nodeName;
	private String recordTime;
	private String submitInfo;
	private String address;
	private String truckCode;

	public NodeInfo(int id, String transporterName, String nodeName,
			String recordTime, String submitInfo, String address) {
		this.id = id;
		this.transporterName = transporterName;
		this.nodeName = nodeName;
		this.recordTime = recordTime;
		this.submitInfo = submitInfo;
		this.address = address;
	}

	/**
	 * Hands the first six reads to the public constructor in write order, then reads truckCode
	 * last. A new field must go at the same position here and in writeToParcel, or every later
	 * field is read shifted.
	 */
	private NodeInfo(Parcel in) {
		this(in.readInt(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString());
		truckCode = in.readString();
	}

	public static final Creator<NodeInfo> CREATOR = new Creator<NodeInfo>() {
		@Override
		public NodeInfo createFromParcel(Parcel in) {
			return new NodeInfo(in);
		}

		@Override
		public NodeInfo[] newArray(int size) {
			return new NodeInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(transporterName);
		dest.writeString(nodeName);
		dest.writeString(recordTime);
		dest.writeString(submitInfo);
		dest.writeString(address);
		dest.writeString(truckCode);
	}

	public String getTransporterName() {
		return transporterName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public String getSubmitInfo() {
		return submitInfo;
	}

	public String getAddress() {
		return address;
	}

	public String getTruckCode() {
		return truckCode;
	}

	public void setTruckCode(String truckCode) {
		this.truckCode = truckCode;
	}
}
