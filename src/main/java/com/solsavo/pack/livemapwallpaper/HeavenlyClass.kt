/*
 * Shows the app's exit prompt and its ad-consent dialog, checks network connectivity, and wraps
 * typed toast messages, all as static helpers on a companion object. The two consent entry points
 * ask the Google consent SDK for the user's status asynchronously. In its callback, an
 * EEA-or-unknown location leads to storing three FastSave booleans, pushing the status back into
 * ConsentInformation and, in some cases, opening showAdMobConsentDialog. That dialog writes the
 * same three keys when the user taps continue. The keys and the font, publisher ID and policy URL
 * all come from HeavenlyHelper, so readers of those keys elsewhere depend on the values chosen
 * here.
 */
package com.solsavo.pack.livemapwallpaper

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Process
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.appizona.yehiahd.fastsave.FastSave
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.valdesekamdem.library.mdtoast.MDToast

class HeavenlyClass {
    companion object {

        /**
         * The lint suppression covers finishAndRemoveTask, which needs API 21. The task is removed
         * from recents first, then the process is killed. Any line after killProcess only runs if
         * the kill has not yet taken effect.
         */
        @SuppressLint("NewApi")
        fun ExitApp(mActivity: Activity) {
            mActivity.finishAndRemoveTask()
            Process.killProcess(Process.myPid())
            System.exit(0)
        }


        /**
         * Shared mutable cache of the last isOnline result; it is overwritten on every call and is
         * not refreshed on its own.
         */
        var is_online = false

        /**
         * Builds a title-less exit confirmation from the dialog_rate layout, overriding its texts
         * in code. Confirming only finishes mActivity through FinishApp, unlike ExitApp, which
         * also ends the process.
         */
        fun ExitDialog(mContext: Context,mActivity: Activity) {
            val dialog = Dialog(mContext, R.style.TransparentBackground)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_rate)
            val btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
            val btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
            val lbl_header = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
            val lbl_message = dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)


            // The font asset is loaded anew on every call; a wrong roboto_font_path makes
            // createFromAsset throw before the dialog is shown.
            val typeface = Typeface.createFromAsset(mContext.assets, HeavenlyHelper.roboto_font_path)
            btn_yes.setTypeface(typeface)
            btn_no.setTypeface(typeface)
            lbl_header.setTypeface(typeface)
            lbl_message.setTypeface(typeface)

            lbl_header.setText("Exit")
            lbl_message.setText("Are you sure you want to exit from app?")
            btn_yes.setText("Exit")
            btn_no.setText("Cancel")

            // The dialog is dismissed before finishing, so it is not left attached to an activity
            // that is going away.
            btn_yes.setOnClickListener {
                dialog.dismiss()
                FinishApp(mActivity)
            }
            btn_no.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        /**
         * Finishes only the given activity; other activities and the process stay alive.
         */
        fun FinishApp(mActivity: Activity) {
            mActivity.finish()
        }

        /**
         * Returns true only when an active network exists and reports connected-or-connecting,
         * available and connected. With no active network, the null check short-circuits and the
         * result is false. Each call also stores the result in is_online.
         */
        fun isOnline( mContext: Context): Boolean {
            val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // getActiveNetworkInfo is queried afresh for each test, so the tests can read
            // different snapshots if the network changes in between.
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                is_online = true
            } else {
                is_online = false
            }
            return is_online
        }

        /**
         * Settings variant of the consent flow: for an EEA-or-unknown user it reopens the consent
         * dialog as cancelable whenever the status is PERSONALIZED, NON_PERSONALIZED or UNKNOWN.
         * For PERSONALIZED and NON_PERSONALIZED it first stores that status. Outside the EEA
         * nothing is stored or shown.
         */
        fun doConsentProcessSetting(mContext: Context, mActivity: Activity) {
            val consentInformation = ConsentInformation.getInstance(mContext)
            val publisherIds = arrayOf(HeavenlyHelper.ad_mob_pub_id)
            consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // User's consent status successfully updated.
                    // Check if user is in EEA
                    val consentInformation = ConsentInformation.getInstance(mContext)
                    // Only EEA-or-unknown locations go through consent handling; every other
                    // location just logs.
                    if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                        Log.e("test", "User is from EEA!")
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            Log.e("test", "User approve PERSONALIZED Ads!")
                            val consentInformation = ConsentInformation.getInstance(mContext)
                            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
                            // Key pattern: remove-ads false, non-personalized false, consent-set
                            // true. The dialog's continue button writes the same pattern.
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)
                              // Passing true makes the dialog cancelable, so back or an outside
                              // tap closes it and keeps the values just saved.
                              showAdMobConsentDialog(mContext,mActivity,true)

                        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            Log.e("test", "User approve NON_PERSONALIZED Ads!")

                            val consentInformation = ConsentInformation.getInstance(mContext)
                            consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)

                            FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)

                              showAdMobConsentDialog(mContext,mActivity,true)
                        } else if (consentStatus == ConsentStatus.UNKNOWN) {
                            Log.e("test", "User has neither granted nor declined consent!")
                              // For UNKNOWN no keys are written before the dialog opens; the
                              // stored values change only if the user taps continue.
                              showAdMobConsentDialog(mContext,mActivity,true)
                        }
                    } else {
                        Log.e("test", "User is not from EEA!")
                    }
                }

                // On failure only a log line is written; no keys or dialog change, so earlier
                // saved values remain in effect.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {

                    // User's consent status failed to update.
                    Log.e("test", "Consent Status Failed :" + errorDescription)
                }
            })
        }

        /**
         * Startup variant: a known PERSONALIZED or NON_PERSONALIZED status is saved silently, and
         * the dialog appears only for UNKNOWN. Example: an EEA user with NON_PERSONALIZED gets
         * non-personalized true and consent-set true, with no dialog.
         */
        fun doConsentProcess(mContext: Context, mActivity: Activity) {
            val consentInformation = ConsentInformation.getInstance(mContext)
            val publisherIds = arrayOf(HeavenlyHelper.ad_mob_pub_id)
            consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // User's consent status successfully updated.
                    // Check if user is in EEA
                    val consentInformation = ConsentInformation.getInstance(mContext)
                    if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                        Log.e("test", "User is from EEA!")
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            Log.e("test", "User approve PERSONALIZED Ads!")
                            val consentInformation = ConsentInformation.getInstance(mContext)
                            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)

                        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            Log.e("test", "User approve NON_PERSONALIZED Ads!")

                            val consentInformation = ConsentInformation.getInstance(mContext)
                            consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)

                            FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)
                            FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)

                        } else if (consentStatus == ConsentStatus.UNKNOWN) {
                            Log.e("test", "User has neither granted nor declined consent!")
                              // false makes the dialog non-cancelable, so the user must pick
                              // continue or exit, or follow the policy link.
                              showAdMobConsentDialog(mContext,mActivity,false)
                        }
                    } else {
                        Log.e("test", "User is not from EEA!")
                    }
                }

                override fun onFailedToUpdateConsentInfo(errorDescription: String) {

                    // User's consent status failed to update.
                    Log.e("test", "Consent Status Failed :" + errorDescription)
                }
            })
        }

        /**
         * Builds the consent dialog from eu_consent_custom. It hides the non-personalized and
         * remove-ads rows, leaving continue, exit and the learn-more link. showCancel controls
         * whether back or an outside tap can close it.
         */
        fun showAdMobConsentDialog(mContext: Context,mActivity: Activity,showCancel: Boolean) {
            val dialog = Dialog(mContext, R.style.TransparentBackground)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.eu_consent_custom)
            // When false, the dialog ignores back and outside touches and can close only through a
            // row's own listener.
            dialog.setCancelable(showCancel)
            val lbl_appname = dialog.findViewById<TextView>(R.id.eudialog_txt_appname)
            val lbl_caretitle = dialog.findViewById<TextView>(R.id.eudialog_txt_care)
            val lbl_clickcontinue = dialog.findViewById<TextView>(R.id.eudialog_txt_agree)
            val lbl_desc = dialog.findViewById<TextView>(R.id.eudialog_txt_desc)
            val lbl_learnmore = dialog.findViewById<TextView>(R.id.eudialog_lbl_learnmore)
            val lbl_continue = dialog.findViewById<TextView>(R.id.eudialog_lbl_continue)
            val lbl_irrelevant = dialog.findViewById<TextView>(R.id.eudialog_lbl_irrelevant)
            val lbl_removeads = dialog.findViewById<TextView>(R.id.eudialog_lbl_removeads)
            val lbl_exit = dialog.findViewById<TextView>(R.id.eudialog_lbl_exit)

            val typeface = Typeface.createFromAsset(mContext.assets, HeavenlyHelper.roboto_font_path)
            lbl_appname.setTypeface(typeface)
            lbl_caretitle.setTypeface(typeface)
            lbl_clickcontinue.setTypeface(typeface)
            lbl_desc.setTypeface(typeface)
            lbl_learnmore.setTypeface(typeface)
            lbl_continue.setTypeface(typeface)
            lbl_irrelevant.setTypeface(typeface)
            lbl_removeads.setTypeface(typeface)
            lbl_exit.setTypeface(typeface)

            val rel_continue = dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_continue)
            val rel_irrelevant = dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_irrelevant)
            val rel_removeads = dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_removeads)
            val rel_exit = dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_exit)

            // Row visibility is set in code, so these settings override whatever the layout
            // declares.
            rel_irrelevant.visibility = View.GONE
            rel_removeads.visibility = View.GONE
            rel_exit.visibility = View.VISIBLE

            val sb = StringBuilder()
            sb.append("1. Our partners collect data and use a unique identifier on your device to show you ads.").append("\n\n")
            sb.append("2. We use your Google Map data like current location to serve best map facility.")

            lbl_appname.setText("GPS Camera")
            lbl_caretitle.setText("We care about your privacy & data security.\nWe keep this app free by showing ads & by serving map functionality.")
            lbl_clickcontinue.setText("By clicking Continue you agree our Privacy & Data Policy.")

            lbl_desc.setText(sb.toString())
            lbl_learnmore.setText("Privacy & Policy\nHow App & our partners uses your data!")
            // Continue records personalized consent both in FastSave and in ConsentInformation.
            // cancel() comes first so the dialog closes even if a later call throws.
            rel_continue.setOnClickListener(View.OnClickListener {
                dialog.cancel()
                Toast.makeText(mContext, "Thank you for continue to see personalize ads!", Toast.LENGTH_LONG).show()
                FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
                FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
                FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)
                val consentInformation = ConsentInformation.getInstance(mContext)
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
            })
            // Writes the non-personalized key pattern. The row is set to GONE above, so it cannot
            // be tapped while shown this way.
            rel_irrelevant.setOnClickListener(View.OnClickListener {
                dialog.cancel()
                Toast.makeText(mContext, "Thank you for continue to see non-personalize ads!", Toast.LENGTH_LONG).show()
                FastSave.getInstance().saveBoolean(HeavenlyHelper.REMOVE_ADS_KEY, false)
                FastSave.getInstance().saveBoolean(HeavenlyHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)
                FastSave.getInstance().saveBoolean(HeavenlyHelper.ADS_CONSENT_SET_KEY, true)
                val consentInformation = ConsentInformation.getInstance(mContext)
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)
            })

            rel_removeads.setVisibility(View.GONE)

            // Exit closes the dialog and then runs ExitApp, ending the task and process without
            // saving any consent value.
            rel_exit.setOnClickListener {
                dialog.cancel()
                ExitApp(mActivity)
             }


            // Opens the policy URL in whatever app handles ACTION_VIEW. The dialog stays open, so
            // the user returns to it afterwards. If no app can handle the intent, startActivity
            // throws.
            lbl_learnmore.setOnClickListener { view ->
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(HeavenlyHelper.privacy_policy_url)
                mContext.startActivity(i)
            }
            dialog.show()
        }

        /**
         * Success toasts use the short duration; the error, info and warning helpers below use the
         * long one.
         */
        fun showSuccessToast(mContext: Context, toast_message: String) {
            MDToast.makeText(mContext, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show()
        }

        fun showErrorToast(mContext: Context, toast_message: String) {
            MDToast.makeText(mContext, toast_message, MDToast.LENGTH_LONG, MDToast.TYPE_ERROR).show()
        }

        fun showInfoToast(mContext: Context, toast_message: String) {
            MDToast.makeText(mContext, toast_message, MDToast.LENGTH_LONG, MDToast.TYPE_INFO).show()
        }

        fun showWarningToast(mContext: Context, toast_message: String) {
            MDToast.makeText(mContext, toast_message, MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show()
        }
    }
}
