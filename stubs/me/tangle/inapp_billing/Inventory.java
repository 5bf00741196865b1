// Stand-in for the Play In-app Billing helper's Inventory: the purchases owned and not yet consumed.
package me.tangle.inapp_billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Map<String, Purchase> owned) {
		purchases.putAll(owned);
	}

	/** The owned purchase of this SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
