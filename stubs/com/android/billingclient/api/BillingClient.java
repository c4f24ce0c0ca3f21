// Stand-in for Google Play Billing, which no registry here serves: only what this project calls.
// There is no store behind it: every connection is answered "billing unavailable", so nothing is
// ever bought or paid.
package com.android.billingclient.api;

import android.content.Context;

public class BillingClient {
	private static final int BILLING_UNAVAILABLE = 3;

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener) {
		// Calls back at once on the calling thread; Play Billing answers asynchronously later.
		listener.onBillingSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	public static final class Builder {
		public Builder setListener(PurchasesUpdatedListener listener) { return this; }
		public Builder enablePendingPurchases() { return this; }
		public BillingClient build() { return new BillingClient(); }
	}
}
