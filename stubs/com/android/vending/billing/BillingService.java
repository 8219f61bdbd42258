/*
 * One static flag holds the paid state for the whole process.
 */
package com.android.vending.billing;

/**
 * Stand-in for the app store's in-app billing service, which is not rebuilt here. It answers
 * unpaid to every query and purchase; only a test's own call to setPurchased may change that.
 */
public class BillingService {

	private static boolean purchased = false;

	public static boolean isPurchased() {
		return purchased;
	}

	/** Asks the store for the full version: the stand-in never completes a purchase. */
	public static boolean purchase() {
		return purchased;
	}

	/** For tests only. */
	public static void setPurchased(boolean paid) {
		purchased = paid;
	}
}
