// Stand-in for the Play In-app Billing v3 helper: there is no store here, so every purchase answers unpaid unless a test has set one.
package me.tangle.inapp_billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Setup succeeds; the inventory holds only purchases made through a test's purchase and not yet
 * consumed; a purchase flow fails as cancelled by the user unless a test has called
 * setTestPurchase first, in which case that one flow succeeds with that purchase. Every answer
 * comes on the main thread, as the real helper's do.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Set only by a test; taken by the next purchase flow. */
	private static Purchase testPurchase;
	/** Purchases bought and not yet consumed, by SKU. */
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;
	private boolean disposed = false;

	/**
	 * The context and key are ignored, so no purchase signature is ever checked against the key.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the next purchase flow succeeds with this purchase (null clears it). */
	public static synchronized void setTestPurchase(Purchase purchase) {
		testPurchase = purchase;
	}

	/** For tests only: forgets the test purchase and every owned purchase. */
	public static synchronized void resetTestState() {
		testPurchase = null;
		owned.clear();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
		setupDone = true;
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		final Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(owned);
		}
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * No purchase activity runs: the result is posted straight to the listener instead of coming
	 * through handleActivityResult, and unlike the sample helper nothing stops a second async call
	 * while one is pending.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		final Purchase purchase;
		synchronized (IabHelper.class) {
			purchase = testPurchase;
			testPurchase = null;
			if (purchase != null) owned.put(purchase.getSku(), purchase);
		}
		post(new Runnable() {
			public void run() {
				if (purchase == null) {
					Log.i(TAG, "No store here: the purchase is not made.");
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		final boolean wasOwned;
		synchronized (IabHelper.class) {
			wasOwned = purchase != null && owned.remove(purchase.getSku()) != null;
		}
		post(new Runnable() {
			public void run() {
				if (wasOwned)
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
				else
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
			}
		});
	}

	/** No purchase screen is ever started here, so no result belongs to the helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
		setupDone = false;
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	private void checkNotDisposed() {
		if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	private void checkSetupDone(String operation) {
		checkNotDisposed();
		if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}
}
