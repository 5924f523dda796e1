package ru.melmenia.BillingUtilits;

/** Lets a test put an owned purchase in the billing stand-in's store. */
public final class TestStore {
	public static void place(String sku, String payload) {
		IabHelper.STORE.put(sku, new Purchase(sku, payload));
	}

	public static void clear() {
		IabHelper.STORE.clear();
	}
}
