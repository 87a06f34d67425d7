/*
 * Drives MainActivity under Robolectric against a local TrackingServer that reads its records from
 * each test's own copy of the data file. Each test saves an account, or none, through
 * AccountDataRepository and launches the activity. It then acts as a user would, through the
 * selector, markers, menu and dialogs, and checks the markers, sheet labels and dialogs. Server
 * threads run in real time while the main looper runs only when idled. settle and waitFor
 * therefore alternate sleeps and idles, and idleFor moves the looper clock on to fire the app's
 * timers. Edits to the data file between polls give the server newer records to send.
 */
package com.dalvero.tracesharing.kmm.androidApp

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalvero.crypto.MD5
import com.dalvero.preferences.Preferences
import com.dalvero.tracesharing.AccountData
import com.dalvero.tracesharing.AccountDataRepository
import com.dalvero.tracesharing.TracesharingApp
import com.dalvero.ui.AndroidGButton
import com.dalvero.ui.AndroidGSpinner
import com.dalvero.ui.AndroidGSystem
import com.dalvero.ui.AndroidHeightCollapsable
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import stubs.server.TrackingServer
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The jobs of the app, run as its users run it: MainActivity against the server stand-in, which
 * the hosts file of the build puts at tracesharing.ro and tracesharing2.ro.
 */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * Each test instance copies the default data to its own temp file, so its edits never reach
     * the default file or other tests.
     */
    private val dataFile = File.createTempFile("tracking", ".json").also { File(TrackingServer.DEFAULT_DATA).copyTo(it, true) }
    /**
     * Started for each test instance and stopped in stop; it serves whatever the copy holds.
     */
    private val server = TrackingServer.start(dataFile)
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller each time, so after recreate these refer to the new activity and
     * its map.
     */
    private val activity get() = controller.get()
    private val map get() = (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map

    @After
    fun stop() {
        // Stops the server, then removes this test's data copy.
        server.stop(0)
        dataFile.delete()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Gives up after ten seconds of real time; the deadline is in nanoseconds.
        val end = System.nanoTime() + 10_000_000_000
        while (System.nanoTime() < end) {
            // Each round runs the UI work queued so far, then sleeps so that server threads can
            // answer before the next check.
            shadowOf(getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Lets the app's requests finish: real time for the server, then the main looper. */
    private fun settle() {
        // About 300 ms of real time in 20 ms steps, idling the main looper after each step so
        // replies are handled as they arrive.
        repeat(15) { Thread.sleep(20); shadowOf(getMainLooper()).idle() }
    }

    private fun idleFor(seconds: Long) {
        // Moves the looper's clock forward, firing delayed tasks such as the app's polling, then
        // lets the requests they start finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        settle()
    }

    /**
     * Hex MD5 of the UTF-8 bytes, the form in which the saved account holds its password.
     */
    private fun md5(s: String) = MD5.digest(s.toByteArray()).hex

    private fun launch(user: String? = "demo", password: String = "demo", url: String = "tracesharing2.ro", wait: Boolean = true) {
        // Without a user nothing is saved, so the app starts with the account dialog. With one,
        // Preferences gets its context and the account is stored with the hashed password before
        // the activity exists.
        if (user != null) {
            Preferences.context = RuntimeEnvironment.getApplication()
            AccountDataRepository().saveAccountData(AccountData(user, md5(password), url))
        }
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A first marker means the first poll has been answered and drawn; wait is false where no
        // vehicle can arrive, as with an unknown user.
        if (user != null && wait) waitFor("vehicles") { map.markers.isNotEmpty() }
    }

    /** Changes fields of one record of the data file; the stand-in reads it at each request. */
    private fun edit(alias: String, vararg changes: Pair<String, Any>, list: String = "vehicles") {
        val root = Json.parseToJsonElement(dataFile.readText()).jsonObject
        // Every account is rebuilt in order; only the list named by list is touched, and all its
        // other records are copied as they are.
        val accounts = root["accounts"]!!.jsonArray.map { acc ->
            JsonObject(acc.jsonObject.mapValues { (key, records) ->
                if (key != list) records else JsonArray(records.jsonArray.map {
                    // Records are matched by alias, which each record in the list must have. The
                    // map plus keeps the right-hand value, so changes override existing fields.
                    // Numbers stay JSON numbers and any other value becomes a JSON string, for
                    // example "CONNECTED".
                    if (it.jsonObject["alias"]!!.jsonPrimitive.content != alias) it
                    else JsonObject(it.jsonObject + changes.map { (k, v) -> k to (if (v is Number) JsonPrimitive(v) else JsonPrimitive(v.toString())) })
                })
            })
        }
        // Only accounts is replaced in the root; other top-level keys stay as they were.
        dataFile.writeText(JsonObject(root + ("accounts" to JsonArray(accounts))).toString())
    }

    /** The shown dialog fragment: both the account and the trace length dialog use this tag. */
    private fun dialogFragment() = activity.supportFragmentManager.findFragmentByTag("fragment_edit_name") as DialogFragment?

    private fun accountDialogShown() = dialogFragment()?.dialog?.isShowing == true

    private fun accountDialog(): View {
        // Fails through waitFor's timeout if the dialog never shows.
        waitFor("account dialog") { accountDialogShown() }
        return dialogFragment()!!.requireView()
    }

    /**
     * server is the position in the URL spinner: 0 is the first entry and 1 the second, in the
     * order the first test checks.
     */
    private fun fillAccount(user: String, password: String, server: Int) = accountDialog().apply {
        findViewById<EditText>(R.id.user_edit).setText(user)
        findViewById<EditText>(R.id.password_edit).setText(password)
        findViewById<Spinner>(R.id.url_spinner).setSelection(server)
    }

    /**
     * Looks the id up under the given root, so it reaches buttons inside a dialog's own view; it
     * returns performClick's result after settling.
     */
    private fun click(view: View, id: Int) = view.findViewById<View>(id).performClick().also { settle() }

    /**
     * Vehicle markers carry the alias as tag and their labels carry it with a __label__ prefix,
     * which is why lists of vehicle markers drop tags starting with two underscores.
     */
    private fun marker(alias: String) = map.markers.find { it.tag == alias }
    private fun label(alias: String) = map.markers.find { it.tag == "__label__$alias" }
    /**
     * The icon's resource name is the part of the shadow bitmap's description after the last
     * drawable/; a missing marker fails here.
     */
    private fun iconOf(m: Marker?) = shadowOf(m!!.icon.bitmap).description.substringAfterLast("drawable/")
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun imageOf(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * A height of exactly 1 counts as collapsed.
     */
    private fun collapsed(id: Int) = activity.findViewById<View>(id).layoutParams.height == 1
    /**
     * The behaviour attached to the sheet in the layout.
     */
    private fun sheet() = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet))
    private fun location(alias: String) = marker(alias)!!.position

    private fun messageOf(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Message text of the dialog created last, whether or not it is still showing.
     */
    private fun latestMessage(): String = messageOf(ShadowDialog.getLatestDialog())

    private fun pressOk(dialog: Dialog = ShadowDialog.getLatestDialog()) {
        // button1 is the dialog's positive button.
        dialog.findViewById<Button>(android.R.id.button1).performClick()
        settle()
    }

    private fun selectorItems(): List<String> {
        val adapter = activity.findViewById<AutoCompleteTextView>(R.id.vehicle_selector).adapter
        return (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    private fun pickInSelector(alias: String) {
        val selector = activity.findViewById<AutoCompleteTextView>(R.id.vehicle_selector)
        // Focus and an idle loop let the dropdown open before an item is chosen.
        selector.requestFocus()
        selector.showDropDown()
        shadowOf(getMainLooper()).idle()
        // The trailing space stops an alias from matching a longer one that starts with it; with
        // no match the index is -1.
        selector.listSelection = selectorItems().indexOfFirst { it.startsWith("$alias ") }
        // Fills the selector from the current list selection, as a tap on that line would.
        selector.performCompletion()
        settle()
    }

    /**
     * Depth-first search of a view tree, checking the view itself before its children.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /** Opens the popup menu with the menu icon and taps the item. */
    private fun menu(id: Int) {
        activity.findViewById<View>(R.id.menu_icon).performClick()
        shadowOf(getMainLooper()).idle()
        // The popup is the window added last; its ListView holds the menu items.
        val list = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last().find(ListView::class.java)!!
        // first throws when no item has that id.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == id }
        list.performItemClick(null, position, list.adapter.getItemId(position))
        settle()
    }

    /**
     * Centre of the markers' bounding box, not their mean: latitudes 44, 45.5 and 46 give 45.
     */
    private fun centre(vararg aliases: String): LatLng {
        val points = aliases.map { location(it) }
        return LatLng(
            (points.minOf { it.latitude } + points.maxOf { it.latitude }) / 2,
            (points.minOf { it.longitude } + points.maxOf { it.longitude }) / 2
        )
    }

    @Test
    fun startWithoutAccountRequestsPermissionsAndOpensTheAccountDialog() {
        launch(user = null)
        val dialog = accountDialog()
        assertTrue(map.markers.isEmpty())
        val requested = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        // containsAll lets the request hold more than these two.
        assertTrue(requested.containsAll(listOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)))
        val servers = dialog.findViewById<Spinner>(R.id.url_spinner).adapter
        assertEquals(listOf("tracesharing.ro", "tracesharing2.ro"), (0 until servers.count).map { servers.getItem(it) })
    }

    @Test
    fun logInChecksTheUserNameSavesTheAccountAndPolls() {
        launch(user = null)
        // An empty and then a capitalised user name are refused with a message, and the dialog
        // stays open.
        click(fillAccount("", "parola123", 0), R.id.ok_button)
        assertEquals("Numele utilizatorului nu poate fi gol.", latestMessage())
        click(fillAccount("Ion", "parola123", 0), R.id.ok_button)
        assertEquals("Numele utilizatorului nu poate conține majuscule.", latestMessage())
        assertTrue(accountDialogShown())

        click(fillAccount("ion", "parola123", 0), R.id.ok_button)
        // The saved account holds the lower-case user, the hashed password and the first server.
        assertEquals(AccountData("ion", "095b2626c9b6bad0eb89019ea6091bd9", "tracesharing.ro"), AccountDataRepository().accountData)
        waitFor("vehicles of ion") { marker("ion-01") != null }
        assertFalse(accountDialogShown())
        // Selector lines are the alias, three spaces and the vehicle id.
        assertEquals(listOf("ion-01   AG 21 ION", "ion-02   VL 05 ION"), selectorItems())
    }

    @Test
    fun demoLogsInWithTheDemoAccountOnTheSecondServer() {
        launch(user = null)
        accountDialog()
        // Recreating first checks that the account dialog comes back with the activity.
        controller.recreate()
        click(accountDialog(), R.id.demo_button)
        // The demo button saves the demo account on the second server without any typing.
        assertEquals(AccountData("demo", "fe01ce2a7fbac8fafaed7c982a04e229", "tracesharing2.ro"), AccountDataRepository().accountData)
        waitFor("demo vehicles") { marker("demo-01") != null }
    }

    @Test
    fun vehiclesGetMarkersLabelsAndSelectorLinesAndArePolledIncrementally() {
        // A long vehicle id, to see it cut short in the selector.
        edit("demo-06", "vehicleId" to "CT 90 MAR Remorca Frigorifica")
        launch()
        // Markers exist only for vehicles shown on the map, while the selector below lists all
        // six.
        assertEquals(listOf("demo-01", "demo-02", "demo-03", "demo-06"), map.markers.map { it.tag.toString() }.filter { !it.startsWith("__") })
        assertEquals("ic_pin_moving", iconOf(marker("demo-01")))
        assertEquals(90f, marker("demo-01")!!.rotation)
        assertEquals("ic_pin_default", iconOf(marker("demo-02")))
        assertEquals("ic_unselected_label", iconOf(label("demo-02")))
        assertEquals(
            listOf("demo-01   B 101 DEM", "demo-02   CJ 12 ABC Tir Mare", "demo-03   IS 07 XYZ",
                "demo-04   TM 55 TMS", "demo-05   BV 33 SUS", "demo-06   CT 90 MAR Remorca..."),
            selectorItems()
        )
        // At start the camera centres on all drawn markers.
        assertEquals(centre("demo-01", "demo-02", "demo-03", "demo-06"), map.cameraTarget)

        // demo-04 becomes drawable with a newer timestamp; demo-01 moves without one.
        edit("demo-04", "devOpenStatus" to "CONNECTED", "timestamp" to 2000)
        edit("demo-01", "latitude" to 45.0)
        // No poll has fired 13 seconds in; one has by 14.
        idleFor(13)
        assertNull(marker("demo-04"))
        idleFor(1)
        waitFor("the newer record") { marker("demo-04") != null }
        // demo-01 is expected to keep its old latitude, since its timestamp was not raised.
        assertEquals(44.4268, location("demo-01").latitude, 0.0)
    }

    @Test
    fun pickingInTheSelectorSelectsTheVehicle() {
        launch()
        pickInSelector("demo-02")
        // Selection swaps to the _selected icon, highlights the label, lifts the marker to zIndex
        // 1000 and moves the camera to it.
        assertEquals("ic_pin_default_selected", iconOf(marker("demo-02")))
        assertEquals("ic_selected_label", iconOf(label("demo-02")))
        assertEquals(1000f, marker("demo-02")!!.zIndex)
        assertEquals(location("demo-02"), map.cameraTarget)
        assertEquals("demo-02", text(R.id.aliasLabel))
        assertEquals("demo-02   CJ 12 ABC Tir Mare", text(R.id.vehicle_selector))

        pickInSelector("demo-01")
        // Picking another vehicle restores the previous one's plain icon.
        assertEquals("ic_pin_default", iconOf(marker("demo-02")))
        assertEquals("ic_pin_moving_selected", iconOf(marker("demo-01")))
    }

    @Test
    fun tappingAMarkerOrItsLabelSelectsTheVehicle() {
        launch()
        // tapMarker returns true when the app handled the tap.
        assertTrue(map.tapMarker(marker("demo-03")!!))
        settle()
        assertEquals("ic_pin_moving_selected", iconOf(marker("demo-03")))
        assertEquals("demo-03", text(R.id.aliasLabel))

        // Tapping a label selects its vehicle and deselects the one before.
        assertTrue(map.tapMarker(label("demo-06")!!))
        settle()
        assertEquals("ic_pin_default_selected", iconOf(marker("demo-06")))
        assertEquals("ic_pin_moving", iconOf(marker("demo-03")))
        assertEquals("demo-06", text(R.id.aliasLabel))
    }

    @Test
    fun theBottomSheetShowsTheSelectedVehiclesDetails() {
        launch()
        // demo-01 is connected: green lights, open fuel and voltage rows, and a sheet that can be
        // dragged.
        pickInSelector("demo-01")
        assertEquals("Date ora 17.12.2026 14:32:10 EET", text(R.id.aquisitionTimeLabel))
        assertEquals("Conectat", text(R.id.connectedLabel))
        assertEquals(R.drawable.ic_led_green, imageOf(R.id.vehicleConnectedImageView))
        assertEquals("Orange RO", text(R.id.providerLabel))
        assertEquals(R.drawable.ic_led_green, imageOf(R.id.providerConnectedImageView))
        assertEquals("030833 Bucuresti", text(R.id.locationLabel))
        assertEquals("Romania", text(R.id.countryLabel))
        assertEquals("54 km/h", text(R.id.speedLabel))
        assertEquals("38 km/h viteza medie", text(R.id.mediumspeedLabel))
        assertEquals("R1: 180 lit    Total: 180 litri", text(R.id.fuelLabel))
        assertEquals("Tensiune: 27,4 Volt", text(R.id.voltageLabel))
        assertEquals(R.drawable.ic_led_green, imageOf(R.id.voltageImageView))
        assertFalse(collapsed(R.id.fuelLayout) || collapsed(R.id.voltageLayout))
        assertTrue(sheet().isDraggable)

        pickInSelector("demo-02")
        assertEquals("În ascultare", text(R.id.connectedLabel))
        assertEquals(R.drawable.ic_led_yellow, imageOf(R.id.vehicleConnectedImageView))
        assertEquals("", text(R.id.providerLabel))
        // Both tanks are shown: 320 + 210 = 530 litres.
        assertEquals("R1: 320 lit    R2: 210 lit    Total: 530 litri", text(R.id.fuelLabel))
        assertEquals("Indisponibil", text(R.id.voltageLabel))

        pickInSelector("demo-03")
        assertEquals("Iasi, Bulevardul Stefan cel Mare", text(R.id.locationLabel))
        // For demo-03 both the fuel and the voltage rows are collapsed.
        assertTrue(collapsed(R.id.fuelLayout) && collapsed(R.id.voltageLayout))

        pickInSelector("demo-04")
        assertEquals("Neconectat", text(R.id.connectedLabel))
        assertEquals(R.drawable.ic_led_red, imageOf(R.id.vehicleConnectedImageView))

        // Expanded first, so picking the suspended vehicle must collapse the sheet, as
        // setEnabled(false) does before it locks dragging.
        sheet().state = BottomSheetBehavior.STATE_EXPANDED
        pickInSelector("demo-05")
        assertEquals("Suspendat", text(R.id.connectedLabel))
        assertEquals(R.drawable.ic_led_dark_green, imageOf(R.id.vehicleConnectedImageView))
        assertEquals("", text(R.id.speedLabel))
        assertFalse(sheet().isDraggable)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet().state)
    }

    @Test
    fun menuCentreMapCentresOnAllVehicles() {
        launch()
        pickInSelector("demo-02")
        // Centring the map leaves the selected vehicle and frames all markers again.
        menu(R.id.centerMap)
        assertEquals(centre("demo-01", "demo-02", "demo-03", "demo-06"), map.cameraTarget)
    }

    @Test
    fun menuInfoShowsUserServerAndVersion() {
        launch()
        menu(R.id.info)
        // The info dialog shows the user, the server and the app version on three lines.
        assertEquals("Utilizator: demo\nServer: tracesharing2.ro\nVersiune: A-2.1.6", latestMessage())
    }

    @Test
    fun menuChangeAccountOpensTheCurrentAccountAndANewOneClearsTheVehicles() {
        launch()
        pickInSelector("demo-02")
        menu(R.id.logout)
        var dialog = accountDialog()
        // The dialog opens filled with the current account; the password field holds the stored
        // hash, not the typed password.
        assertEquals("demo", dialog.findViewById<EditText>(R.id.user_edit).text.toString())
        assertEquals(md5("demo"), dialog.findViewById<EditText>(R.id.password_edit).text.toString())
        assertEquals(1, dialog.findViewById<Spinner>(R.id.url_spinner).selectedItemPosition)
        // Cancelling keeps the account, and polling goes on, as demo-04's new record shows.
        click(dialog, R.id.cancel_button)
        assertFalse(accountDialogShown())

        edit("demo-04", "devOpenStatus" to "CONNECTED", "timestamp" to 2000)
        idleFor(14)
        waitFor("polling after cancel") { marker("demo-04") != null }

        menu(R.id.logout)
        dialog = fillAccount("ion", "parola123", 0)
        click(dialog, R.id.ok_button)
        waitFor("vehicles of ion") { marker("ion-01") != null }
        // A new account replaces every demo marker and empties the selector text; with nothing
        // selected, the sheet is locked.
        assertTrue(map.markers.none { it.tag.toString().contains("demo") })
        assertEquals(2, selectorItems().size)
        assertEquals("", text(R.id.vehicle_selector))
        assertFalse(sheet().isDraggable)
    }

    @Test
    fun menuDriveTimesOpensTheReportOfTheSelectedVehicle() {
        launch()
        pickInSelector("demo-01")
        val before = System.currentTimeMillis()
        menu(R.id.driveTimes)
        // The report opens through an ACTION_VIEW intent for the PDF URL.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val uri = intent.data!!
        assertEquals("http://tracesharing2.ro/kmmtrshapp2", uri.toString().substringBefore('?'))
        assertEquals("drivetimes", uri.getQueryParameter("type"))
        assertEquals("demo-01", uri.getQueryParameter("dsdAlias"))
        assertEquals(md5("demo"), uri.getQueryParameter("pwd"))
        val start = uri.getQueryParameter("startTime")!!.toLong()
        val end = uri.getQueryParameter("endTime")!!.toLong()
        // The report spans four days, 4 × 24 × 3600 × 1000 = 345,600,000 ms, and ends no earlier
        // than the click.
        assertEquals(4 * 24 * 3600 * 1000L, end - start)
        assertTrue(end >= before)

        // Fetches the PDF from the same URL and checks its text with PDFBox.
        val text = Loader.loadPDF(URL(uri.toString()).readBytes()).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("Drive times demo-01"))
        assertTrue(text, text.contains("Total driving: 100 min in 3 periods"))
    }

    @Test
    fun serverErrorsShowTheirMessagesAndPollingRetries() {
        launch(user = "nimeni", wait = false)
        waitFor("unknown user") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val first = ShadowDialog.getLatestDialog()
        assertEquals("Autentificare eșuată: utilizator necunoscut.", messageOf(first))
        pressOk(first)
        // No retry 4 seconds after OK; one has come by 5.
        idleFor(4)
        assertEquals(first, ShadowDialog.getLatestDialog())
        idleFor(1)
        waitFor("a retry") { ShadowDialog.getLatestDialog() !== first }
        pressOk()

        // Each bad login goes through the account dialog on the second server and must show a new
        // dialog with its own message.
        for ((user, password, message) in listOf(
            Triple("demo", "gresita", "Autentificare eșuată: parolă greșită."),
            Triple("blocat", "blocat", "Autentificare eșuată: utilizatorul este blocat.")
        )) {
            menu(R.id.logout)
            val shown = ShadowDialog.getLatestDialog()
            click(fillAccount(user, password, 1), R.id.ok_button)
            waitFor(message) { ShadowDialog.getLatestDialog() !== shown && latestMessage() == message }
            pressOk()
        }

        menu(R.id.logout)
        click(fillAccount("demo", "demo", 1), R.id.ok_button)
        waitFor("demo vehicles") { marker("demo-01") != null }
        // With the server gone, the next poll, within 14 seconds, reports a network error.
        server.stop(0)
        idleFor(14)
        waitFor("network error") { latestMessage() == "Serverul nu poate fi accesat. Verificați conexiunea la rețea." }
    }

    /**
     * Reads the activity's private trshApp field by reflection, so a test can shift its pause
     * time.
     */
    private fun app() = MainActivity::class.java.getDeclaredField("trshApp").run { isAccessible = true; get(activity) as TracesharingApp }

    @Test
    fun pausedPollingWaitsAndResumeRefreshesAndRecentresAfterTenMinutes() {
        launch()
        pickInSelector("demo-02")
        controller.pause()
        settle()
        edit("demo-04", "devOpenStatus" to "CONNECTED", "timestamp" to 2000)
        edit("demo-03", "tank1Quant" to 120, "timestamp" to 2001)
        // The fuel model lives in its own list, so that record is edited under fuelModels.
        edit("demo-03", "fuelModel" to "M1TANK", "timestamp" to 2002, list = "fuelModels")
        // While paused, 30 seconds pass without any poll, so demo-04 stays off the map.
        idleFor(30)
        assertNull(marker("demo-04"))

        controller.resume()
        // Resuming polls at once and keeps the camera on the selected vehicle.
        waitFor("vehicles polled at once") { marker("demo-04") != null }
        assertEquals(location("demo-02"), map.cameraTarget)
        pickInSelector("demo-03")
        // demo-03's new model and quantity are both picked up, while demo-01 is unchanged.
        assertEquals("R1: 120 lit    Total: 120 litri", text(R.id.fuelLabel))
        pickInSelector("demo-01")
        assertEquals("R1: 180 lit    Total: 180 litri", text(R.id.fuelLabel))

        controller.pause()
        settle()
        // Moving the pause 11 minutes back makes it longer than ten, so resuming recentres on all
        // markers, now including demo-04.
        app().pauseTime -= 11 * 60 * 1000
        controller.resume()
        settle()
        assertEquals(centre("demo-01", "demo-02", "demo-03", "demo-04", "demo-06"), map.cameraTarget)
    }

    @Test
    fun recreationSelectsTheSavedVehicleAgain() {
        launch()
        pickInSelector("demo-02")
        controller.recreate()
        // The selection counts as restored once its marker is lifted to zIndex 1000 again.
        waitFor("the saved selection") { marker("demo-02")?.zIndex == 1000f }
        assertEquals("demo-02", text(R.id.aliasLabel))
    }

    @Test
    fun uiServicesShowMessagesProgressConfirmationAndTheTraceLengthDialog() {
        launch()
        val system = AndroidGSystem(activity, activity.AndroidCommonMessagesProvider())
        system.showTemporaryMessage("Salut")
        assertEquals("Salut", ShadowToast.getTextOfLatestToast())
        system.showTemporaryMessage(AndroidHeightCollapsable(activity.findViewById(R.id.fuelLayout)), "Gata")
        settle()
        val coordinator = activity.findViewById<View>(R.id.bottom_sheet).parent as ViewGroup
        // The temporary message appears in a view added last to the sheet's parent.
        assertEquals("Gata", coordinator.getChildAt(coordinator.childCount - 1).find(TextView::class.java)!!.text.toString())

        val progress = system.showProgressDialog("Titlu", "Se încarcă")
        val progressDialog = ShadowDialog.getLatestDialog()
        assertTrue(progressDialog.isShowing)
        progress.dismiss()
        assertFalse(progressDialog.isShowing)

        var answer: Boolean? = null
        // answer is set only after a button is pressed, so the call runs in a coroutine on the
        // main dispatcher; button2, the negative button, answers false.
        GlobalScope.launch(Dispatchers.Main) { answer = system.dialogs.suspendedConfirm("Sigur?") }
        settle()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Da", confirm.findViewById<Button>(android.R.id.button1).text.toString())
        confirm.findViewById<Button>(android.R.id.button2).performClick()
        settle()
        assertEquals(false, answer)

        val traceDialog = AndroidGTraceLengthDialog(activity)
        traceDialog.intervalSpinner.items = listOf("Deloc", "1 oră", "2 ore")
        var pressed = false
        traceDialog.okButton.onClick = { pressed = true }
        traceDialog.show()
        settle()
        // Shown under the shared fragment tag, with the three spinner items.
        val fragment = dialogFragment()!!
        assertEquals(3, fragment.requireView().findViewById<Spinner>(R.id.length_spinner).adapter.count)
        click(fragment.requireView(), R.id.ok_button)
        assertTrue(pressed)
        traceDialog.dismiss()
        settle()
        // Dismissing removes the fragment, not only its dialog.
        assertNull(dialogFragment())

        // Added straight into the content view, the TraceDialog fragment's ok button is found from
        // the window's decor view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, TraceDialog(traceDialog)).commitNow()
        pressed = false
        click(activity.window.decorView, R.id.ok_button)
        assertTrue(pressed)
        traceDialog.show()
        settle()
        // After recreation, neither the shown dialog nor the added fragment comes back.
        controller.recreate()
        settle()
        assertNull(dialogFragment())
        assertNull(activity.findViewById(R.id.ok_button))

        val button = Button(activity)
        var clicked = false
        // The button and spinner wrappers pass clicks, items and the selected index on to their
        // views.
        AndroidGButton(button).onClick = { clicked = true }
        button.performClick()
        assertTrue(clicked)
        val spinner = Spinner(activity)
        AndroidGSpinner(spinner).apply { items = listOf("Deloc", "1 oră"); selectedIndex = 1 }
        assertEquals(listOf("Deloc", "1 oră"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals(1, spinner.selectedItemPosition)
    }
}
