/*
 * Hosts a Google map and, once the map is ready, wraps the Android widgets, menus, images, strings
 * and clock into platform-neutral interfaces collected in an AppContext, from which a single
 * TracesharingApp is built. The required order is: onCreate keeps any saved state and requests the
 * map asynchronously, then onMapReady creates and starts the app with that state. Lifecycle
 * callbacks forward pause, resume and state saving to the app, but only after it exists, so they
 * do nothing while the map is still loading.
 */
package com.dalvero.tracesharing.kmm.androidApp

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.dalvero.config.AndroidConfigBundle
import com.dalvero.config.ConfigBundle
import com.dalvero.map.AeroMap
import com.dalvero.map.NativeMapManager
import com.dalvero.map.android.AndroidAeroMap
import com.dalvero.preferences.Preferences
import com.dalvero.tracesharing.AppContext
import com.dalvero.tracesharing.AppImages
import com.dalvero.tracesharing.AppMenu
import com.dalvero.tracesharing.BottomSheetControls
import com.dalvero.tracesharing.GAccountDialog
import com.dalvero.tracesharing.TracesharingApp
import com.dalvero.tracesharing.TrshI18N
import com.dalvero.ui.AndroidGComboBox
import com.dalvero.ui.AndroidGImage
import com.dalvero.ui.AndroidGImageView
import com.dalvero.ui.AndroidGLabel
import com.dalvero.ui.AndroidGMenuItem
import com.dalvero.ui.AndroidGSystem
import com.dalvero.ui.AndroidHeightCollapsable
import com.dalvero.ui.CommonMessagesProvider
import com.dalvero.ui.GBottomSheet
import com.dalvero.ui.GComboBox
import com.dalvero.ui.GImage
import com.dalvero.ui.GImageView
import com.dalvero.ui.GLabel
import com.dalvero.ui.GSystem

class MainActivity : AppCompatActivity(), OnMapReadyCallback {

    companion object {
        const val APP_TAG = "Tracesharing"
    }

    /**
     * Restored state kept between onCreate and onMapReady; it is handed to startApp once and then
     * cleared so it is not applied a second time.
     */
    private var configBundle: ConfigBundle? = null
    /**
     * Stays null until onMapReady succeeds, which is why every lifecycle forward below uses a safe
     * call.
     */
    private var trshApp: TracesharingApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        println("### onCreate")
        super.onCreate(savedInstanceState)
        // Set before any other setup, using the application context rather than the activity so
        // preferences do not hold on to this activity.
        Preferences.context = applicationContext
        // Only a recreated activity gets a bundle; on a first launch configBundle stays null and
        // startApp receives null.
        if(savedInstanceState != null) {
            this.configBundle = AndroidConfigBundle(savedInstanceState)
        }

        setContentView(R.layout.activity_main)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map loads in the background and onMapReady is called later, so nothing that needs
        // the map can be built in onCreate.
        mapFragment.getMapAsync(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, not just on creation, so permissions are checked again whenever the
        // activity becomes visible.
        PermissionsManager.checkPermissionsForActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        trshApp?.pause()
    }

    override fun onResume() {
        super.onResume()
        trshApp?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the app's state into the same bundle that onCreate later wraps in
        // AndroidConfigBundle and passes on via onMapReady.
        trshApp?.saveInstanceState(AndroidConfigBundle(outState))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the action-bar menu; the app's own menu is the separate popup built in
        // createAndroidAppMenu.
        menuInflater.inflate(R.menu.activity_menu, menu)
        return true
    }

    /**
     * Implements [com.google.android.gms.maps.OnMapReadyCallback]
     *
     * This functions will be called asynchronously if the map has been fully initialized.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        // Guards against a repeated callback so at most one TracesharingApp exists per activity
        // instance.
        if(trshApp != null) {
            return
        }
        // The parameter is nullable; with no map nothing is started and trshApp stays null.
        if(googleMap == null) {
            return
        }
        val context = this.createAppContext(googleMap)
        trshApp = TracesharingApp(context)
        trshApp!!.startApp(this.configBundle)
        this.configBundle = null
    }

    private fun createAppContext(googleMap: GoogleMap): AppContext {
        val appMenu = this.createAppMenu()
        // The marker manager and the map wrapper share the same GoogleMap, so markers and camera
        // changes affect one map.
        val markerManager: NativeMapManager = AndroidNativeMapManager(googleMap, this@MainActivity)
        val aeroMap: AeroMap = AndroidAeroMap(googleMap, markerManager)

        // A factory rather than an instance, so each invocation builds a new dialog bound to this
        // activity.
        val gAccountDialogProvider: () -> GAccountDialog = {
            AndroidGAccountDialog(this@MainActivity)
        }

        val autoCompleteTextView = findViewById<AutoCompleteTextView>(R.id.vehicle_selector)
        val textInputLayout = findViewById<TextInputLayout>(R.id.vehicle_selector_layout)
        val vehicleSelector: GComboBox = AndroidGComboBox(autoCompleteTextView, textInputLayout)

        val bottomSheetData = this.createBottomSheet()

        val appImages = this.createAppImages()


        // The inner messages provider reads strings from this activity's resources on demand.
        val system: GSystem = AndroidGSystem(this, commonMessagesProvider = this.AndroidCommonMessagesProvider())

        val trshI18N: TrshI18N = this.createTrshI18N()

        // Supplies wall-clock milliseconds through a function, so shared code gets the current
        // time from the context rather than reading the system clock itself.
        val systemClockProvider: () -> Long = {
            System.currentTimeMillis()
        }

        return AppContext(appMenu, aeroMap, gAccountDialogProvider, vehicleSelector, bottomSheetData, appImages, system, trshI18N, systemClockProvider)
    }

    /**
     * Inner so its lazy properties can call the activity's getString; each string is resolved
     * once, on first access, and cached.
     */
    inner class AndroidCommonMessagesProvider : CommonMessagesProvider {
        override val ok: String by lazy { getString(R.string.ok) }
        override val cancel: String by lazy { getString(R.string.cancel) }
        override val yes: String by lazy { getString(R.string.yes) }
        override val no: String by lazy { getString(R.string.no) }
    }

    private fun createTrshI18N(): TrshI18N {
        // Unlike the lazy common messages, every text here is resolved immediately, in the locale
        // active when the map became ready.
        return TrshI18N(
            forbiddenCapitalsInUserName             = getString(R.string.forbiddenCapitalsInUserName),
            emptyUserName                           = getString(R.string.emptyUserName),
            selectVehicle                           = getString(R.string.selectVehicle),
            selectedVehicle                         = getString(R.string.selectedVehicle),
            unavailable                             = getString(R.string.unavailable),
            suspended                               = getString(R.string.suspended),
            connected                               = getString(R.string.connected),
            isListening                             = getString(R.string.isListening),
            unconnected                             = getString(R.string.unconnected),
            networkUnreachable                      = getString(R.string.networkUnreachable),
            rootRejected                            = getString(R.string.rootRejected),
            userNa                                  = getString(R.string.userNa),
            wrongPwd                                = getString(R.string.wrongPwd),
            userBlocked                             = getString(R.string.userBlocked),
            unknownError                            = getString(R.string.unknownError),
            versionInfo                             = getString(R.string.version_info),
            userInfo                                = getString(R.string.user_info),
            serverInfo                              = getString(R.string.server_info)
        )
    }

    private fun createAppMenu(): AppMenu {
        val popupMenu = this.createAndroidAppMenu()
        // Looks items up by id in trsh_main_menu and wraps them so shared code can control them
        // through AppMenu.
        val logoutItem = popupMenu.menu.findItem(R.id.logout)
        val logoutMenuItem = AndroidGMenuItem(logoutItem)
        val centerMapItem = popupMenu.menu.findItem(R.id.centerMap)
        val centerMapMenuItem = AndroidGMenuItem(centerMapItem)
        val infoItem = popupMenu.menu.findItem(R.id.info)
        val infoMenuItem = AndroidGMenuItem(infoItem)
        return AppMenu(logoutMenuItem, centerMapMenuItem, infoMenuItem)
    }

    private fun createAndroidAppMenu() : PopupMenu {
        val popupMenuIcon = this.findViewById<ImageView>(R.id.menu_icon)
        // Anchored to the menu icon so the popup opens next to it.
        val popupMenu = PopupMenu(this, popupMenuIcon)
        popupMenu.menuInflater.inflate(R.menu.trsh_main_menu, popupMenu.menu)
        val menu = popupMenu.menu
        // Only MenuBuilder offers setOptionalIconsVisible; for any other menu type the popup is
        // shown without item icons.
        if(menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        popupMenuIcon.setOnClickListener {
            popupMenu.show()
        }
        // Drive-times handling is wired here instead of going through AppMenu, because it needs
        // the activity to run the download.
        this.bindDownloadDriveTimes(popupMenu)
        return popupMenu
    }

    private fun bindDownloadDriveTimes(popupMenu: PopupMenu) {
        val driveTimesMenuItem: MenuItem = popupMenu.menu.findItem(R.id.driveTimes)
        // If the app has not been created yet the click is consumed without downloading; returning
        // true marks the item as handled either way.
        driveTimesMenuItem.setOnMenuItemClickListener { item ->
            this.trshApp?.let { trshApp ->
                DriveTimesDownloader(this@MainActivity, trshApp.driveTimesRequestData()).download()
            }
            true
        }
    }



    private fun createBottomSheet(): BottomSheetControls {
        val bottomSheetView = this.findViewById<View>(R.id.bottom_sheet)
        val bottomSheetBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheetView)
        // The cast requires the behavior attached to bottom_sheet in the layout to implement
        // GBottomSheet; otherwise it throws ClassCastException.
        val bottomSheet: GBottomSheet = bottomSheetBehavior as GBottomSheet
        val aliasLabel:     GLabel = AndroidGLabel(findViewById<TextView>(R.id.aliasLabel))
        val aquisitionTimeLabel: GLabel = AndroidGLabel(findViewById<TextView>(R.id.aquisitionTimeLabel))
        val vehicleConnectedImage:    GImageView = AndroidGImageView(findViewById<ImageView>(R.id.vehicleConnectedImageView))
        val connectedLabel: GLabel = AndroidGLabel(findViewById<TextView>(R.id.connectedLabel))


        val providerNameLabel: GLabel = AndroidGLabel(findViewById<TextView>(R.id.providerLabel))
        val providerConnectedImage: GImageView = AndroidGImageView(findViewById<ImageView>(R.id.providerConnectedImageView))
        val currentLocationLabel: GLabel    = AndroidGLabel(findViewById<TextView>(R.id.locationLabel))
        val countryLabel: GLabel = AndroidGLabel(findViewById<TextView>(R.id.countryLabel))
        val currentSpeedLabel: GLabel = AndroidGLabel(findViewById<TextView>(R.id.speedLabel))
        val mediumCurrentSpeedLabel: GLabel = AndroidGLabel(findViewById<TextView>(R.id.mediumspeedLabel))
        val fuelLabel: GLabel = AndroidGLabel(findViewById<TextView>(R.id.fuelLabel))
        val voltageLabel: GLabel = AndroidGLabel(findViewById<TextView>(R.id.voltageLabel))
        val voltageImage: GImageView = AndroidGImageView(findViewById<ImageView>(R.id.voltageImageView))


        // Wraps the fuel and voltage rows so shared code can collapse or expand them by height.
        val fuelCollapsable = AndroidHeightCollapsable(findViewById(R.id.fuelLayout))
        val voltageCollapsable = AndroidHeightCollapsable(findViewById(R.id.voltageLayout))

        // Arguments are positional, so their order must match the BottomSheetControls constructor
        // exactly.
        return BottomSheetControls(bottomSheet, aliasLabel, aquisitionTimeLabel, vehicleConnectedImage, connectedLabel, providerNameLabel, providerConnectedImage, currentLocationLabel, countryLabel,  currentSpeedLabel,
            mediumCurrentSpeedLabel, fuelLabel, voltageLabel, voltageImage, fuelCollapsable, voltageCollapsable)
    }

    private fun createAppImages(): AppImages {
        // Each !! throws at startup if the LED drawable cannot be loaded; the four LED images are
        // passed to AppImages in green, dark green, yellow, red order.
        val green: GImage      = AndroidGImage(AppCompatResources.getDrawable(this, R.drawable.ic_led_green)!!)
        val darkgreen: GImage  = AndroidGImage(AppCompatResources.getDrawable(this, R.drawable.ic_led_dark_green)!!)
        val yellow: GImage     = AndroidGImage(AppCompatResources.getDrawable(this, R.drawable.ic_led_yellow)!!)
        val red: GImage        = AndroidGImage(AppCompatResources.getDrawable(this, R.drawable.ic_led_red)!!)
        return AppImages(green, darkgreen, yellow, red)
    }
}
