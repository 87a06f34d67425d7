/*
 * Builds a drive-times report request for the user and vehicle in requestData and opens the result
 * as a PDF. download() puts together a query URL for a window ending now and hands it to
 * PDFTools.showPDFUrl. downloadWithDownloadManager() instead queues a fixed report URL with the
 * system DownloadManager, saving to the public Downloads directory. It then starts an ACTION_VIEW
 * intent for a PDF path.
 */
package com.dalvero.tracesharing.kmm.androidApp

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment

import com.dalvero.tracesharing.ReportRequestData

class DriveTimesDownloader(private val activity: MainActivity, private val requestData: ReportRequestData) {

    companion object {
        private val sampleReportUrl = "http://10.0.2.2:8080/kmmtrshapp2?type=drivetimes&user=demo&pwd=PASSWORD_HASH_PLACEHOLDER&dsdAlias=demo-03&startTime=1662768000000&endTime=1663027200000&startHour=0&startMin=0&endHour=0&endMin=0&interval=0&reportType=DRIVE_TIMES&reportFormat=PDF_FORMAT"

        /**
         * One day is 1000 * 60 * 60 * 24 = 86,400,000 ms, so REP_DAYS is 345,600,000 ms.
         */
        private val MILLIS_PER_DAYS = 1000L * 60 * 60 * 24
        private val REP_DAYS = MILLIS_PER_DAYS * 4 // 4 days of calculation

        /**
         * This relative path is used twice: as the DownloadManager destination and in the view
         * intent's file URI.
         */
        private val filePath = "tracesharing/reports/DriveTimes.pdf"
    }

    private val broadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showPdf()
        }
    }

    private fun showPdf() {
    }

    fun download() {
        PDFTools.showPDFUrl(activity, buildUrl())
    }

    /**
     * Only the user and vehicle alias go through Uri.encode; the base url and password hash are
     * appended as given. The first parameter adds the "?" and all later ones start with "&".
     */
    private fun buildUrl(): String {
        val b = StringBuilder()

        b.append("${requestData.url}?type=drivetimes")
        b.append("&user=${Uri.encode(requestData.user)}")
        b.append("&pwd=${requestData.md5Password}")
        b.append("&dsdAlias=${Uri.encode(requestData.vehicleAlias)}")

        val (start, end) = getStartEndTime()
        // The hour fields span the whole day, from 0:00 to 24:00.
        b.append("&startTime=${start}&endTime=${end}&startHour=0&startMin=0&endHour=24&endMin=0")
        b.append("&interval=0&reportType=DRIVE_TIMES&reportFormat=PDF_FORMAT")

        return b.toString()
    }

    /**
     * The window ends at the current epoch-millis time and starts REP_DAYS earlier. For example,
     * ctime 1,000,000,000,000 gives start "999654400000".
     */
    private fun getStartEndTime(): Pair<String, String> {
        val ctime = System.currentTimeMillis()

        val s = (ctime - REP_DAYS).toString()
        val e = ctime.toString()

        return Pair(s, e)
    }

    fun downloadWithDownloadManager() {
        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val uri = Uri.parse(sampleReportUrl)

        val request = DownloadManager.Request(uri)
            .setAllowedOverRoaming(false)
            .setTitle("Downloading")
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, filePath)
            .setDescription("Download in progress")
            .setMimeType("pdf")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        downloadManager.enqueue(request)

        val intent = Intent(Intent.ACTION_VIEW)
        // The path is built from the app-specific external Downloads directory, and the intent is
        // typed application/pdf so a PDF viewer handles it.
        intent.setDataAndType(
            Uri.parse("${activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}/${filePath}"),
            "application/pdf"
        )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(intent)
    }
}
