package com.dalvero.tracesharing.kmm.androidApp

import android.app.Activity
import android.content.Intent
import android.net.Uri

object PDFTools {
    /**
     * Hands the report's URL to a PDF viewer.
     */
    fun showPDFUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/pdf"))
    }
}
