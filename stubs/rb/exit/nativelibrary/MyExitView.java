/*
 * Stand-in for the exit-screen library, which no registry here serves. It shows no ad: the exit
 * screen is a plain dialog on the kept activity, where Exit finishes the task and Cancel closes it.
 */
package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;

public class MyExitView {
    private static Activity activity;

    public static void init(Activity activity) {
        MyExitView.activity = activity;
    }

    public static void OpenExitScreen(boolean removeAds, boolean eeaUser, boolean consentSet,
                                      boolean nonPersonalized, String nativeAdId) {
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Exit", (dialog, which) -> activity.finishAndRemoveTask())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
