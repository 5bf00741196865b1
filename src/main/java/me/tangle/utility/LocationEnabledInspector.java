/*
 * Checks the location providers through the system LocationManager and builds, on the first
 * request, an alert that leads to the system location settings. The context serves the provider
 * check, while the activity builds the dialog and starts the settings screen. The built dialog is
 * kept in a field and returned on every later call.
 */
package me.tangle.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import me.tangle.R;

/**
 * Tells whether a location provider is on and, when none is, offers the location settings. The
 * dialog is built once per inspector, so asking twice gives the same dialog and never stacks two.
 */
public class LocationEnabledInspector
{
	private Context context;
	private Activity activity;
	private AlertDialog dialog;

	public LocationEnabledInspector(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * True when GPS or the network provider is enabled.
	 */
	public boolean isLocationEnabled() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider is enough; the network provider is asked only when GPS is off.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns the dialog without showing it; the caller shows it if it is not already showing.
	 */
	public AlertDialog showEnableLocationDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.location_disabled_title)
					.setMessage(R.string.location_disabled_message)
					.setPositiveButton(R.string.location_disabled_settings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.setNegativeButton(R.string.location_disabled_cancel, null)
					.create();
		}
		return dialog;
	}
}
