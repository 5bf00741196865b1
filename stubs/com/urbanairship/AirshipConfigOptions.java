// Stand-in for Urban Airship's AirshipConfigOptions: the settings handed to takeOff.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public String transport = "gcm";
	public String gcmSender;
	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;
	public boolean analyticsEnabled = true;
	public boolean inProduction = false;

	/** Defaults only; the app sets every field it uses itself. */
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		// The airshipconfig.properties asset that the library reads is ignored here.
		return new AirshipConfigOptions();
	}
}
