/*
 * Holds one device's identity and build details as plain strings, read and written through getter
 * and setter pairs with no checks or conversion. The public string constants give shared names for
 * these values, but nothing in the class reads them. The six-argument constructor fills every
 * field except deviceId, which only setDeviceId sets, and logs one line. The empty constructor
 * leaves every field null.
 */
package me.tangle.models;

import android.util.Log;

public class DeviceModel {

	//Tags for device
	public static final String SERIAL_NUMBER = "serial";
	public static final String PUSH_ID = "push_id";
	public static final String DEVICE_MODEL = "model";
	public static final String DEVICE_OS= "os_version";
	public static final String ANDROID = "android";
	public static final String TYPE = "type";
	public static final String DEVICE_MANUFACTURER = "manufacturer";
	public static final String APP_VERSION_CODE = "app_version";
	
	public static final String ADS_ID = "ads_id";
	public static final String DEVICE_ID = "device_id";
	
	private static final String TAG = DeviceModel.class.getSimpleName();
	
	private String deviceSerialNumber;
	private String deviceManufacturer;
	private String deviceModel;
	private String osVesion;
	private String pushId;
	private String verisonCode;
	private String deviceId;

	public DeviceModel(String deviceSerialNumber, String deviceManufacturer,
			String deviceModel, String osVesion, String pushId, String versionCode) {
		super();
		this.deviceSerialNumber = deviceSerialNumber;
		this.deviceManufacturer = deviceManufacturer;
		this.deviceModel = deviceModel;
		this.osVesion = osVesion;
		this.pushId = pushId;	 
		this.verisonCode = versionCode;
		// Logging goes through android.util.Log, so this constructor needs the Android runtime or
		// a stubbed Log class; the empty constructor does not log.
		Log.i(TAG, "Device Created");		
	}
	
	public DeviceModel(){		
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getOsVesion() {
		return osVesion;
	}

	public void setOsVesion(String osVesion) {
		this.osVesion = osVesion;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getVerisonCode() {
		return verisonCode;
	}

	public void setVerisonCode(String verisonCode) {
		this.verisonCode = verisonCode;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
}
