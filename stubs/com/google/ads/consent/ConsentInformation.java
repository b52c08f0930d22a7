/*
 * Stand-in for the consent SDK (com.google.ads.consent), which no registry here serves. The status
 * is kept in SharedPreferences, UNKNOWN until set. The server's location lookup is stood in for
 * by the device locale's country: an EEA member, or no country, counts as "in EEA or unknown".
 * With no connected network the lookup fails, as the real one cannot reach its server then.
 * Answers arrive on the main looper.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ConsentInformation {
    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE",
            "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));
    private static final String STATUS_KEY = "consent_status";

    private final Context context;
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("ConsentInformation", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                listener.onConsentInfoUpdated(getConsentStatus());
            } else {
                listener.onFailedToUpdateConsentInfo("No network connection");
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return country.isEmpty() || EEA_COUNTRIES.contains(country);
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(STATUS_KEY, status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }
}
