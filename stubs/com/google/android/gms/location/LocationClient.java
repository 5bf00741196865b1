// Stand-in for Google Play Services' LocationClient: fixes come from Android's LocationManager and go to the caller's PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * connect() answers with onConnected on the main thread. While connected, each PendingIntent
 * given to requestLocationUpdates gets the newest fix the device knows at once, then again every
 * interval of its request, and each new fix the LocationManager reports (through its passive
 * provider). The fix travels as the extra KEY_LOCATION_CHANGED. Nothing is sent while the device
 * knows no location.
 */
public class LocationClient implements GooglePlayServicesClient {

	public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

	private static final String TAG = "LocationClient";

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	/**
	 * Never called in this stub; the real client reports a failed connection to it.
	 */
	private final OnConnectionFailedListener connectionFailedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<PendingIntent, Updates> updates = new HashMap<PendingIntent, Updates>();
	private boolean connected = false;
	private boolean connecting = false;

	private final Runnable finishConnect = new Runnable() {
		@Override
		public void run() {
			if (!connecting) return;
			connecting = false;
			connected = true;
			connectionCallbacks.onConnected(null);
		}
	};

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	@Override
	public void connect() {
		if (connected || connecting) return;
		connecting = true;
		// This stub always connects after one main-thread hop, where the real client binds to Play
		// services and may fail.
		handler.post(finishConnect);
	}

	@Override
	public void disconnect() {
		connecting = false;
		connected = false;
		handler.removeCallbacks(finishConnect);
		for (Updates u : updates.values())
			u.stop();
		updates.clear();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isConnecting() {
		return connecting;
	}

	private void checkConnected() {
		if (!connected)
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
	}

	/** The newest fix among the device's providers, or null when it knows none. */
	public Location getLastLocation() {
		checkConnected();
		// The real client gives the fused provider's last fix; this takes the newest known fix of
		// any LocationManager provider.
		return newestKnownLocation();
	}

	private Location newestKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) return null;
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (SecurityException e) {
				Log.w(TAG, "No permission for provider " + provider);
			} catch (IllegalArgumentException e) {
				// provider gone
			}
		}
		return best;
	}

	public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
		checkConnected();
		if (callbackIntent == null) throw new NullPointerException("callbackIntent");
		Updates old = updates.remove(callbackIntent);
		if (old != null) old.stop();
		Updates u = new Updates(request, callbackIntent);
		updates.put(callbackIntent, u);
		u.start();
	}

	public void removeLocationUpdates(PendingIntent callbackIntent) {
		if (callbackIntent == null) return;
		Updates u = updates.remove(callbackIntent);
		if (u != null) u.stop();
	}

	/** One PendingIntent's updates: a timer at the request's interval and a LocationManager listener. */
	private class Updates implements Runnable, LocationListener {
		private final LocationRequest request;
		private final PendingIntent target;
		private Location lastSent;
		private boolean listening = false;

		Updates(LocationRequest request, PendingIntent target) {
			this.request = request;
			this.target = target;
		}

		void start() {
			handler.post(this);
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) return;
			try {
				lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
				listening = true;
			} catch (SecurityException e) {
				Log.w(TAG, "No location permission; updates come only at the interval");
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "No passive provider; updates come only at the interval");
			}
		}

		void stop() {
			handler.removeCallbacks(this);
			if (listening) {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (lm != null) lm.removeUpdates(this);
				listening = false;
			}
		}

		@Override
		public void run() {
			Location l = newestKnownLocation();
			if (l != null) send(l);
			// Only the interval of the request is used; the real client also follows its priority,
			// fastest interval and number of updates.
			if (request.getInterval() > 0) handler.postDelayed(this, request.getInterval());
		}

		@Override
		public void onLocationChanged(Location location) {
			// The same fix can reach the passive provider and the timer; it is sent once.
			if (lastSent != null && lastSent.getTime() == location.getTime()
					&& lastSent.getLatitude() == location.getLatitude()
					&& lastSent.getLongitude() == location.getLongitude()) return;
			send(location);
		}

		private void send(Location location) {
			lastSent = new Location(location);
			Intent fix = new Intent();
			fix.putExtra(KEY_LOCATION_CHANGED, new Location(location));
			try {
				target.send(context, 0, fix);
			} catch (PendingIntent.CanceledException e) {
				Log.w(TAG, "PendingIntent cancelled; its updates stop");
				removeLocationUpdates(target);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
