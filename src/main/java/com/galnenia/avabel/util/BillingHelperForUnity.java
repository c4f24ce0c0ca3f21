/*
 * Opens the game's one Play Billing connection on the Unity player's current activity; purchase
 * updates, setup results and disconnects are only logged under TAG, so no result changes any state
 * here.
 */
package com.galnenia.avabel.util;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class BillingHelperForUnity {
	private static final String TAG = "BillingHelperForUnity";
	static BillingClient m_billingClient = null;

	// 課金マネージャーの開始. Activity が作り直されても接続は一つだけ.
	public static void StartManager() {
		// m_billingClient is static and never cleared in this class, so once it is set, every
		// later call, from this or a recreated activity, returns without connecting again.
		if (m_billingClient != null)
			return;

		m_billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
						Log.i(TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
					}
				})
				.enablePendingPurchases()
				.build();
		m_billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Log.i(TAG, "onBillingSetupFinished " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
			}

			@Override
			public void onBillingServiceDisconnected() {
				Log.i(TAG, "onBillingServiceDisconnected");
			}
		});
	}
}
