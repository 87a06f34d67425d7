package com.dalvero.tracesharing.kmm.androidApp

import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.SupportMapFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.TrackingServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    private val dataFile = File.createTempFile("tracking", ".json")
    private val server = TrackingServer.start(dataFile.also { File(TrackingServer.DEFAULT_DATA).copyTo(it, true) })

    @After
    fun stop() {
        server.stop(0)
        dataFile.delete()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        while (System.nanoTime() < end) {
            shadowOf(getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val map = (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map
        var dialog: DialogFragment? = null
        waitFor("account dialog") {
            dialog = activity.supportFragmentManager.findFragmentByTag("fragment_edit_name") as DialogFragment?
            dialog?.dialog?.isShowing == true
        }
        val view = dialog!!.requireView()
        view.findViewById<Button>(R.id.demo_button).performClick()
        waitFor("markers") { map.markers.isNotEmpty() }
        println(map.markers.map { it.tag.toString() + " " + it.position })
        println("camera " + map.cameraTarget + " " + map.cameraZoom + " time " + System.currentTimeMillis())
    }
}
