/*
 * Shows a red snackbar with a GOOGLE PLAY action when the demo version is on a date outside the
 * demo range. The constructor builds and styles the snackbar once. showDemoMessageIfNeeded checks
 * the history state and version before calling showDemoMessage. showDemoMessage skips showing
 * while a callback reports the snackbar as visible.
 */
package ixmetec.chronicbrowser.demo

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.R
import ixmetec.chronicbrowser.helpers.GooglePlayCaller
import ixmetec.chronicbrowser.helpers.ResourceHelper
import ixmetec.chronicbrowser.historydate.HistoryState
import ixmetec.chronicbrowser.version.VersionService

class DemoMessager(
    context: Context,
    private val coordinatorLayout: CoordinatorLayout,
    private val appProperties: AppProperties
) {

    private lateinit var mySnackbar: Snackbar
    private var isShown: Boolean = false
    /**
     * Passed to Snackbar.make as the duration, so it is read as milliseconds.
     */
    private val veryLongTime = 7000

    init {
        // The resource name is built from the app language, e.g. language "en" looks up
        // "onlydemocontent_en".
        val content =
            ResourceHelper.getStringResourceByName(context, "onlydemocontent" + "_" + appProperties.appLanguage)

        mySnackbar =
            Snackbar.make(coordinatorLayout, content, veryLongTime)
        mySnackbar.view.setBackgroundColor(Color.RED)
        mySnackbar.setActionTextColor(Color.WHITE)

        val packageName: () -> String = {
            var s = appProperties.getsPackageName()
            if (VersionService.isTestVersion()) {
                s = s.replace("_test", "")
            }
            s
        }

        mySnackbar.setAction("GOOGLE PLAY", object : View.OnClickListener {

            override fun onClick(view: View?) {
                // Any Exception from opening the store is caught and answered with a second
                // snackbar, so a failed click does not propagate.
                try {
                    GooglePlayCaller.callGoogleplayApp(context, VersionService.getAppType(), false);
                } catch (e: Exception) {
                    Snackbar.make(coordinatorLayout, "Could not connect Google Play!", veryLongTime).show()
                }
            }

        })

        // reset Snackbar to have 5 lines
        run {
            val snackbarView =
                mySnackbar.view
            // R.id.snackbar_text is the message TextView inside the snackbar's own layout.
            val mySnackbarTextView =
                snackbarView.findViewById<TextView>(R.id.snackbar_text)
            mySnackbarTextView.setMaxLines(5)
        }
    }

    private fun showDemoMessage() {
        if (!isShown)
            mySnackbar.show()

        // The callback is registered after the first show call, and each call replaces it. isShown
        // only becomes true once onShown fires, and repeated calls while visible do not show it
        // again.
        mySnackbar.setCallback(object : Snackbar.Callback() {

            override fun onDismissed(snackbar: Snackbar, event: Int) {
                isShown = false
            }

            override fun onShown(snackbar: Snackbar) {
                isShown = true
            }

        })
    }

    fun showDemoMessageIfNeeded() {
        val historyEntity = HistoryState.getCurrentOrSelected()
        // With no current or selected entity, the bare history date is used instead. A missing
        // date or year 0 shows nothing.
        if (historyEntity == null) {
            val hd = HistoryState.getDate()
            // Hinweis nur in der Demoversion außerhalb des Demo-Zeitraums
            if (hd!= null && hd.year != 0 && VersionService.isDemoVersion() && !VersionService.isYearInDemoRange(hd.year)) {
                showDemoMessage()
            }
        } else {
            // Hinweis nur in der Demoversion außerhalb des Demo-Zeitraums
            if (VersionService.isDemoVersion() && !VersionService.isInDemoRange(historyEntity)) {
                showDemoMessage()
            }
        }
    }

}
