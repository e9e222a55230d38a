// Stand-in for the in-app billing helper: the store can't be had here, so every purchase answers unpaid.
// Only a test's own call to setPaid changes that.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

public class IabHelper {
    private static boolean paid;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean paid, String sku);
    }

    public static void setPaid(boolean storeAnswersPaid) {
        paid = storeAnswersPaid;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(paid, sku);
    }

    /**
     * Always false here; the real helper handles its own request code and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
