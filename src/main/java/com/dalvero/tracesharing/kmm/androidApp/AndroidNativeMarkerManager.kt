/*
 * Turns shared map markers into Google Maps markers. Each IconMarker gets a pin marker and a
 * separate label marker that shows a shortened vehicle id drawn over a label drawable. Both are
 * returned together in NativeData so they can later be removed as a pair, and other marker types
 * produce neither. Z-order comes from a process-wide object that gives each marker id a fixed odd
 * z-index, with its label one above, while selected markers sit on top at 1000 and 1001. Pin
 * descriptors are cached by icon name; label bitmaps are drawn anew for every marker.
 */
package com.dalvero.tracesharing.kmm.androidApp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.dalvero.map.AMarker
import com.dalvero.map.ArrowMarker
import com.dalvero.map.IconMarker
import com.dalvero.map.MarkerColor
import com.dalvero.map.NativeData
import com.dalvero.map.NativeMarkerManager
import com.dalvero.map.android.AndroidAeroMap
import com.dalvero.map.android.latLng
import kotlin.math.PI
import kotlin.math.sin

class AndroidNativeMarkerManager(private val map: GoogleMap, private val context: Context):
    NativeMarkerManager {
    /**
     * Being an object, it is shared by every manager instance, and ids are never forgotten, so a
     * recreated marker keeps its place in the stacking order.
     */
    object ZIndexProvider {
        private const val SELECTED_MARKER_ZINDEX = 1000F
        private var nextZIndex = 1
        private val zindexes = mutableMapOf<String, Float>()

        /**
         * Selected markers get 1000 without recording anything. Otherwise the first call for an id
         * assigns the next odd number (3, 5, 7, ...), and later calls return that same value.
         */
        fun zIndexForMarker(m: AMarker): Float {
            if (m.isSelected)
                return SELECTED_MARKER_ZINDEX
            val id = m.id
            return zindexes[id] ?: run {
                nextZIndex += 2
                nextZIndex.toFloat().also {
                    zindexes[id] = it
                }
            }
        }

        /**
         * The label sits one step above its pin, e.g. pin 5 gets label 6, so it draws over its own
         * pin but under pins numbered 7 and up.
         */
        fun zIndexForMarkerLabel(m: AMarker): Float =
            if (m.isSelected) SELECTED_MARKER_ZINDEX + 1 else zIndexForMarker(m) + 1
    }

    override fun addNativeMarkers(m: AMarker): NativeData {
        val nativeMarker = createNativeMarker(m)
        val nativeLabel = createNativeLabel(m)
        return NativeData(nativeMarker, nativeLabel)
    }

    /**
     * Returns null for non-icon markers, for icon names without a descriptor and when the map
     * returns no marker.
     */
    private fun createNativeMarker(m: AMarker): Marker? {
        if (m !is IconMarker)
            return null
        val bitmapDescriptor = bitmapDescriptor(m.iconName) ?: return null
        val options = MarkerOptions()
            .position(m.location.latLng())
            .title(m.title)
            .anchor(m.anchor.anchorX, m.anchor.anchorY)
            .icon(bitmapDescriptor)
        // The arrow icon is turned by the course in degrees.
        if (m is ArrowMarker) {
            options.rotation(m.course.toFloat())
        }
        val marker = map.addMarker(options)
        marker?.run {
            zIndex = ZIndexProvider.zIndexForMarker(m)
            tag = m.id
        }
        return marker
    }

    private fun createNativeLabel(m: AMarker): Marker? {
        if (m !is IconMarker)
            return null
        val iconId = if (m.color == MarkerColor.RED)
            R.drawable.ic_selected_label
        else
            R.drawable.ic_unselected_label
        val descriptor = labelBitmap(iconId, labelText(m.vehicleId)) ?: return null
        val anchorY = if (m is ArrowMarker) {
            labelToArrowYAnchor(m.course)
        } else {
            markerDimensions.labelOverPinYAnchor
        }
        val options = MarkerOptions()
            .position(m.location.latLng())
            .title(m.title)
            .anchor(0.5f, anchorY)
            .icon(descriptor)
        return map.addMarker(options)?.also {
            it.zIndex = ZIndexProvider.zIndexForMarkerLabel(m)
            // The prefix followed by the marker id marks this native marker as that marker's
            // label.
            it.tag = "${AndroidAeroMap.LABEL_TAG_PREFIX}${m.id}"
        }
    }

    /**
     * Drops trailing words while the text is over the limit, but stops before a cut that would
     * leave fewer than 12 characters, then hard-cuts to 12. E.g. "Unit Alpha Bravo Two" (20)
     * becomes "Unit Alpha Bravo" (16); cutting again would give 10, so the loop stops, and take
     * gives "Unit Alpha B".
     */
    private fun labelText(vehicleId: String): String {
        var s = vehicleId
        while (s.length > LABEL_CHAR_LIMIT && s.contains(' ')) {
            val newS = s.substringBeforeLast(' ')
            if (newS.length < LABEL_CHAR_LIMIT)
                break
            s = newS
        }
        return s.take(LABEL_CHAR_LIMIT)
    }

    /**
     * Draws the label drawable at its intrinsic size into a fresh bitmap, then writes the text
     * over it.
     */
    private fun labelBitmap(id: Int, labelText: String): BitmapDescriptor? {
        val icon = ResourcesCompat.getDrawable(context.resources, id, null)!!
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        icon.setBounds(0, 0, canvas.width, canvas.height)
        icon.draw(canvas)
        drawLabelText(canvas, labelText)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun drawLabelText(canvas: Canvas, vehicleId: String) {
        val paint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            textSize = 32f
        }
        // The y value is a baseline that centres the glyphs vertically: ascent is negative, so
        // (height - descent - ascent) / 2 puts the middle of the text at the middle of the bitmap.
        canvas.drawText(
            vehicleId,
            canvas.width / 2f,
            (canvas.height - paint.descent() - paint.ascent()) / 2,
            paint
        )
    }

    override fun removeNativeMarkers(nd: NativeData) {
        // The casts expect NativeData to hold the Marker objects created by addNativeMarkers.
        nd.nativeMarker?.let { (it as Marker).remove() }
        nd.nativeLabel?.let { (it as Marker).remove() }
    }

    companion object {
        private const val LABEL_CHAR_LIMIT = 12

        /**
         * Maps icon names used by shared code to drawable resources; any other name gives no pin
         * marker.
         */
        val iconMapToId: Map<String, Int> = mapOf(
            "blue_balloon" to R.drawable.ic_pin_default,
            "red_balloon" to R.drawable.ic_pin_default_selected,
            "blue_arrow" to R.drawable.ic_pin_moving,
            "red_arrow" to R.drawable.ic_pin_moving_selected
        )
    }

    /**
     * A null entry counts as a miss for ?:, so names whose descriptor came out null are looked up
     * again on each call.
     */
    private val bitmapDescriptors: MutableMap<String, BitmapDescriptor?> = mutableMapOf()

    private fun bitmapDescriptor(iconName: String): BitmapDescriptor? =
        bitmapDescriptors[iconName] ?: run {
            println("Creating BitmapDescriptor for iconName $iconName ")
            iconMapToId[iconName]?.let { id ->
                val d = ResourcesCompat.getDrawable(context.resources, id, null)
                val bitmap = d?.toBitmap()
                bitmap?.let {
                    BitmapDescriptorFactory.fromBitmap(bitmap)
                }.also { bitmapDescriptors[iconName] = it }
            }
        }

    /**
     * Lazy, so the three drawables are read once, on the first label that needs them.
     */
    private val markerDimensions: MarkerDimensions by lazy {
        MarkerDimensions()
    }

    private inner class MarkerDimensions {
        val pinHeight: Int
        val labelHeight: Int
        val labelOverPinYAnchor: Float
        val arrowHeight: Int

        init {
            var d = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_pin_default, null)!!
            pinHeight = d.intrinsicHeight
            d = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_unselected_label, null)!!
            labelHeight = d.intrinsicHeight
            // An anchor past 1 places the position below the label's bottom edge. E.g. a 40 px
            // label and a 60 px pin give 2.5, which lifts the label 60 px so it rests on top of
            // the pin.
            labelOverPinYAnchor = (labelHeight + pinHeight).toFloat() / labelHeight
            d = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_pin_moving, null)!!
            arrowHeight = d.intrinsicHeight
        }
    }

    /**
     * Normalises course to 0..359. From 72 to 288 degrees the label is raised by sin of the
     * distance from 72 (or 288) times the arrow height, peaking at 162 and 198. Elsewhere an
     * anchor of 1 puts the label's bottom at the position. E.g. course 162 gives x = 90 degrees
     * and r = arrowHeight + labelHeight, lifting the label by one full arrow height.
     */
    private fun labelToArrowYAnchor(course: Int): Float {
        var i = course
        while (i < 0)
            i += 360
        i %= 360
        return if (i in 72..288) {
            val x = (if (i <= 180) i - 72 else 288 - i).toDouble() * 2 * PI / 360
            val r = sin(x).toFloat() * markerDimensions.arrowHeight + markerDimensions.labelHeight
            r / markerDimensions.labelHeight
        } else {
            1F
        }
    }

}
