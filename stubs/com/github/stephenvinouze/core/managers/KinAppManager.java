/*
 * Stand-in for the KinApp billing library, which no registry here serves. There is no billing
 * service on these machines: binding reports ready, every purchase answers unpaid (CANCEL) and no
 * activity result is ever taken as a verified purchase.
 */
package com.github.stephenvinouze.core.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.github.stephenvinouze.core.models.KinAppProductType;
import com.github.stephenvinouze.core.models.KinAppPurchase;
import com.github.stephenvinouze.core.models.KinAppPurchaseResult;

public class KinAppManager {

    public interface KinAppListener {
        void onBillingReady();

        void onPurchaseFinished(KinAppPurchaseResult purchaseResult, KinAppPurchase purchase);
    }

    private KinAppListener listener;

    public KinAppManager(Context context, String developerPayload) {
    }

    public void bind(KinAppListener listener) {
        this.listener = listener;
        listener.onBillingReady();
    }

    public void unbind() {
        listener = null;
    }

    public void purchase(Activity activity, String productId, KinAppProductType productType) {
        if (listener != null) {
            listener.onPurchaseFinished(KinAppPurchaseResult.CANCEL, null);
        }
    }

    public boolean verifyPurchase(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
