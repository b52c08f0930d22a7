/* Stand-in for the KinApp billing library's purchase record (see KinAppManager); none is made here. */
package com.github.stephenvinouze.core.models;

public class KinAppPurchase {
}
