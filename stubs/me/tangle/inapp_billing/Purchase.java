// Stand-in for the Play In-app Billing helper's Purchase: one bought item; only a test makes one.
package me.tangle.inapp_billing;

public class Purchase {

	private final String sku;
	private final String orderId;
	private final String developerPayload;

	/**
	 * Takes the fields directly, where the helper parses the store's purchase JSON.
	 */
	public Purchase(String sku, String orderId, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase{sku=" + sku + ", orderId=" + orderId + ", developerPayload=" + developerPayload + "}";
	}
}
