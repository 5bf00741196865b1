// Stand-in for Google Play Services' GooglePlayServicesClient: the connect/disconnect contract and its callbacks.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	void connect();

	void disconnect();

	boolean isConnected();

	boolean isConnecting();

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
