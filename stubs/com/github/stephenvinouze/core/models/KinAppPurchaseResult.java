/* Stand-in for the KinApp billing library's purchase results (see KinAppManager). */
package com.github.stephenvinouze.core.models;

public enum KinAppPurchaseResult {
    SUCCESS, ALREADY_OWNED, INVALID_PURCHASE, INVALID_SIGNATURE, CANCEL
}
