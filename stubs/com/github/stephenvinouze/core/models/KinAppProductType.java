/* Stand-in for the KinApp billing library's product type (see KinAppManager). */
package com.github.stephenvinouze.core.models;

public enum KinAppProductType {
    INAPP
}
