package com.dalvero.tracesharing.kmm.androidApp

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.dalvero.crypto.MD5
import com.dalvero.preferences.Preferences
import com.dalvero.tracesharing.AccountData
import com.dalvero.tracesharing.AccountDataRepository
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.server.TrackingServer
import java.io.File
import java.time.Duration

/**
 * Starts the app as its users do, with Robolectric as the Android host: the server stand-in, then
 * MainActivity. It runs the main looper in step with the clock, so the app polls, and prints what
 * the screen shows whenever that changes. It clicks nothing. Not a test; the README says how to
 * run it. A saved account may be given: -Dlaunch.user=demo -Dlaunch.password=demo.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun run() {
        val server = TrackingServer.start(File(TrackingServer.DEFAULT_DATA))
        System.getProperty("launch.user")?.let { user ->
            val password = System.getProperty("launch.password", "")
            Preferences.context = RuntimeEnvironment.getApplication()
            AccountDataRepository().saveAccountData(AccountData(user, MD5.digest(password.toByteArray()).hex, "tracesharing2.ro"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val map = (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
        var shown = ""
        val end = System.currentTimeMillis() + 1000 * System.getProperty("launch.seconds", "30").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            val screen = windows.views.joinToString("\n") { "[window]\n" + texts(it).joinToString("\n") { t -> "  $t" } } +
                "\n[map] camera ${map.cameraTarget} zoom ${map.cameraZoom}\n" +
                map.markers.joinToString("\n") { "  ${it.tag} ${it.position} ${shadowOf(it.icon.bitmap).description.substringAfterLast('/')}" }
            if (screen != shown) println("---- ${java.time.LocalTime.now()}\n$screen")
            shown = screen
        }
        server.stop(0)
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> listOf()
        v is Spinner -> listOf("(${v.selectedItem ?: ""})")
        v is TextView -> if (v.text.isEmpty() && v.hint.isNullOrEmpty()) listOf() else listOf("${v.text}" + (v.hint?.let { " <$it>" } ?: ""))
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }
}
