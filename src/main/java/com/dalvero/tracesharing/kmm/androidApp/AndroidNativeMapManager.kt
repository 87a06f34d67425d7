/*
 * Turns shared map model objects (icon and arrow markers, aero traces) into Google Maps markers
 * and polylines, and removes them again. Each icon marker gets a plain or rotated icon marker plus
 * a separate text label drawn into a bitmap and anchored above it. Both carry tags that a click
 * handler can match by marker id. Icons are looked up by name in a fixed table, and their
 * descriptors are cached per manager, while z indices come from a process-wide object so stacking
 * stays consistent. Traces become one red geodesic polyline plus a small marker for every point
 * after the first.
 */
package com.dalvero.tracesharing.kmm.androidApp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.graphics.drawable.toBitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.dalvero.map.AMarker
import com.dalvero.map.AeroTrace
import com.dalvero.map.AeroTracePoint
import com.dalvero.map.AeroTracePointType
import com.dalvero.map.ArrowMarker
import com.dalvero.map.IconMarker
import com.dalvero.map.MarkerAnchor
import com.dalvero.map.MarkerColor
import com.dalvero.map.NativeMapManager
import com.dalvero.map.NativeMarkerData
import com.dalvero.map.NativeTraceData
import com.dalvero.map.android.AndroidAeroMap
import com.dalvero.map.android.latLng
import kotlin.math.PI
import kotlin.math.sin

internal class AndroidNativeMapManager(private val map: GoogleMap, private val context: Context): NativeMapManager {
    override fun addNativeMarkers(m: AMarker): NativeMarkerData {
        return NativeMarkerData(createNativeMarker(m), createNativeLabel(m))
    }

    /**
     * Casts the Any-typed handles back to Marker, so the data must come from addNativeMarkers; a
     * null handle means no marker or label was created, and it is skipped.
     */
    override fun removeNativeMarkers(nd: NativeMarkerData) {
        if (nd.nativeMarker != null) (nd.nativeMarker as Marker).remove()
        if (nd.nativeLabel != null) (nd.nativeLabel as Marker).remove()
    }

    private fun createNativeLabel(marker: AMarker): Any? {
        if (marker !is IconMarker) return null
        // The label background follows the marker colour: red picks the selected label drawable
        // and any other colour the unselected one, and the vehicle id is shortened by labelText
        // before drawing.
        val bitmapDescriptor = labelBitmap(if (marker.color == MarkerColor.RED) R.drawable.ic_selected_label else R.drawable.ic_unselected_label, labelText(marker.vehicleId))

        if (bitmapDescriptor != null) {
            // An anchor y above 1 puts the label's anchor point below its own bottom edge, lifting
            // the label clear of the pin or arrow beneath it.
            val markerAnchor = if (marker is ArrowMarker) labelToArrowYAnchor(marker.course) else markerDimensions.labelOverPinYAnchor
            val markerOptions = MarkerOptions().position(marker.location.latLng())
                .title(marker.title).anchor(0.5F, markerAnchor).icon(bitmapDescriptor)
            return map.addMarker(markerOptions)?.also {
                it.setZIndex(ZIndexProvider.zIndexForMarkerLabel(marker))
                it.tag = AndroidAeroMap.LABEL_TAG_PREFIX + marker.id  // otherwise we cannot identify the marker label in onMarkerClick()!
            }
        }

        return null
    }

    private fun labelBitmap(layoutResId: Int, text: String): BitmapDescriptor? {
        val labelDrawable = context.resources.getDrawable(layoutResId, null)!!
        // The bitmap takes the drawable's intrinsic size, so the text is drawn over a background
        // of fixed size rather than one fitted to the text.
        val bitmap = Bitmap.createBitmap(labelDrawable.intrinsicWidth, labelDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        labelDrawable.setBounds(0, 0, canvas.width, canvas.height)
        labelDrawable.draw(canvas)
        drawLabelText(canvas, text)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun drawLabelText(canvas: Canvas, text: String) {
        val textPaint = Paint()
        textPaint.color = Color.WHITE
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 32F
        // Ascent is negative, so subtracting descent and ascent and halving places the baseline
        // where the glyphs are vertically centered; x is the middle because of Align.CENTER.
        canvas.drawText(text, (canvas.width / 2F), (canvas.height - textPaint.descent() - textPaint.ascent()) / 2F, textPaint)
    }

    // Labels are cut off after LABEL_CHAR_LIMIT chars.
    // Trailing words are dropped first, as long as the remaining text
    // is not shorter than LABEL_CHAR_LIMIT.
    private fun labelText(txt: String): String {
        var text = txt

        // Example with the limit of 12: "Mountain Rescue One" drops to "Mountain Rescue" (15
        // chars, not shorter than 12), then stops because "Mountain" would be 8, and take yields
        // "Mountain Res". A single long word skips the loop and is simply cut.
        while (text.length > LABEL_CHAR_LIMIT && text.contains(' ')) {
            val line = text.substringBeforeLast(' ')
            if (line.length < LABEL_CHAR_LIMIT) break
            text = line
        }

        return text.take(LABEL_CHAR_LIMIT)
    }

    private fun createNativeMarker(marker: AMarker): Any? {
        if (marker !is IconMarker) return null
        val bitmap = bitmapDescriptor(marker.iconName)
        return if (bitmap == null)
            null
        else {
            val markerOptions = MarkerOptions().position(marker.location.latLng())
                .title(marker.title).anchor(marker.anchor.anchorX, marker.anchor.anchorY)
                .icon(bitmap)
            // Arrow icons are rotated by the course in degrees, clockwise as Google Maps marker
            // rotation defines it.
            if (marker is ArrowMarker) markerOptions.rotation(marker.course.toFloat())
            map.addMarker(markerOptions)?.also {
                it.setZIndex(ZIndexProvider.zIndexForMarker(marker))
                // The bare id tag lets a click be mapped back to the model marker, while labels
                // carry a prefixed form of the same id.
                it.tag = marker.id
            }
        }
    }

    // y anchor of the label over an arrow marker, shifted by the arrow height depending on the course
    private fun labelToArrowYAnchor(course: Int): Float {
        // Normalises any integer course, negatives included, into 0..359.
        var n = course
        while (n < 0) n += 360
        n %= 360

        // Courses above 288 or below 72 get no lift and keep the label anchor y at 1.0.
        if (n > 288 || n < 72) return 1.0F

        // half circle only
        n = if (n > 180) 288 - n else n - 72

        // The folded angle (0..108) is converted to radians. For example, course 126 folds to 54
        // with sin ≈ 0.81, giving (labelHeight + 0.81 × arrowHeight) / labelHeight, so the label
        // rises by about 0.81 arrow heights.
        val factor = n * 2 * PI / 360
        return (markerDimensions.labelHeight + markerDimensions.arrowHeight * sin(factor).toFloat()) / markerDimensions.labelHeight
    }

    /**
     * Per-manager cache of descriptors keyed by icon name; a stored null counts as a miss, so it
     * is rebuilt on the next request.
     */
    private val bitmapDescriptors: MutableMap<String, BitmapDescriptor?> = mutableMapOf()

    /**
     * Intrinsic pixel heights of the pin, label and arrow drawables, read once and used to compute
     * label anchors.
     */
    inner class MarkerDimensions {
        val pinHeight: Int
        val labelHeight: Int
        val arrowHeight: Int
        val labelOverPinYAnchor: Float

        init {
            val pinDrawable = context.resources.getDrawable(R.drawable.ic_pin_default, null)!!
            pinHeight = pinDrawable.intrinsicHeight

            val labelDrawable = context.resources.getDrawable(R.drawable.ic_unselected_label, null)!!
            labelHeight = labelDrawable.intrinsicHeight
            // With, say, a 60 px pin and a 40 px label this gives 2.5, which puts the label's
            // bottom edge one pin height above the marker position.
            labelOverPinYAnchor = (pinHeight + labelHeight) / labelHeight.toFloat()

            val arrowDrawable = context.resources.getDrawable(R.drawable.ic_pin_moving, null)!!
            arrowHeight = arrowDrawable.intrinsicHeight
        }
    }
    /**
     * Lazy, so the drawables are read from the context only when a label is first placed.
     */
    private val markerDimensions by lazy { MarkerDimensions() }

    /**
     * A Kotlin object, so its counter and map are shared by every manager instance for the life of
     * the process; entries are never removed.
     */
    object ZIndexProvider {

        private var nextZIndex = 1
        private val zindexes: MutableMap<String, Float> = mutableMapOf()

        fun zIndexForMarker(m: AMarker): Float {
            // keep the selected marker on top
            if (m.isSelected) return SELECTED_MARKER_ZINDEX
            val zindex = zindexes[m.id] ?: run {
                // Markers get odd indices 3, 5, 7, … and their labels the even value just above,
                // so each label covers its own marker but stays under the next marker.
                nextZIndex += 2  // keep marker label on top
                nextZIndex.toFloat()
            }
            zindexes[m.id] = zindex
            return zindex
        }

        fun zIndexForMarkerLabel(m: AMarker): Float {
            // The selected marker sits at 1000 and its label at 1001, whatever index the marker
            // had before.
            if (m.isSelected) return SELECTED_MARKER_ZINDEX + 1
            return zIndexForMarker(m) + 1
        }

        // z index of the selected marker, above the other markers
        private const val SELECTED_MARKER_ZINDEX = 1000.0F
    }

    /**
     * Counter that makes each trace marker tag unique within this manager; these tags are not tied
     * to model ids.
     */
    private var traceMarkerId: Int = 0

    override fun addNativeTrace(trace: AeroTrace): NativeTraceData {
        val polyline = map.addPolyline(PolylineOptions().color(Color.RED).width(10.0F).geodesic(true).zIndex(TRACE_ZINDEX))

        // Every point, the first included, becomes a polyline vertex.
        polyline.setPoints(trace.points.map { p -> p.latLng() })

        // the first point is the start vertex of the polyline and gets no marker
        val traceMarkers = buildList<Any> {
            trace.points.forEachIndexed { idx, p ->
                when(idx) {
                    0 -> {}  // a PL vertex, remove
                    else -> createTraceMarker(p)?.also { add(it) }
                }
            }
        }

        return NativeTraceData(polyline, traceMarkers)
    }

    override fun removeNativeTrace(td: NativeTraceData) {
        // The Any-typed handles are cast back, so the data must come from addNativeTrace.
        td.nativePolyline?.also { (it as Polyline).remove() }
        td.pointMarkers.forEach { (it as Marker).remove() }
    }

    private fun createTraceMarker(point: AeroTracePoint): Any? {
        return bitmapDescriptor(getIconName(point))?.let {
            val markerOptions = MarkerOptions().position(point.latLng())
                .anchor(getAnchor(point).anchorX, getAnchor(point).anchorY)
                .icon(it)
            if (point.type == AeroTracePointType.ARROW) markerOptions.rotation(point.course.toFloat())
            map.addMarker(markerOptions)?.also {
                it.setZIndex(TRACE_MARKER_ZINDEX)
                it.tag = "aero-trace-${traceMarkerId++}"
            }
        }
    }

    private fun bitmapDescriptor(iconName: String): BitmapDescriptor? {
        // A name missing from iconMapToId returns null without caching, and the log line prints on
        // each such lookup as well as on every first build.
        return bitmapDescriptors[iconName] ?: run {
            println("Creating BitmapDescriptor for iconName $iconName ")
            iconMapToId[iconName]?.let {
                val bitmap = context.resources.getDrawable(it, null)?.toBitmap()
                bitmapDescriptors[iconName] = bitmap?.let { b -> BitmapDescriptorFactory.fromBitmap(b)
                }
                bitmapDescriptors[iconName]
            }
        }
    }

    companion object {
        private const val LABEL_CHAR_LIMIT = 12
        private const val TRACE_ARROW = "trace_arrow"
        private const val TRACE_CIRCLE = "trace_circle"
        /**
         * Maps the icon names used by the shared model, plus the two trace icon names, to drawable
         * resources; marker.iconName must match a key here or no marker is drawn.
         */
        val iconMapToId: Map<String, Int> = mapOf(
            "blue_balloon" to R.drawable.ic_pin_default,
            "red_balloon" to R.drawable.ic_pin_default_selected,
            "blue_arrow" to R.drawable.ic_pin_moving,
            "red_arrow" to R.drawable.ic_pin_moving_selected,
            TRACE_ARROW to R.drawable.ic_trace_arrow,
            TRACE_CIRCLE to R.drawable.ic_trace_circle,
        )
        private const val TRACE_ZINDEX = 1000.0f
        private const val TRACE_MARKER_ZINDEX = TRACE_ZINDEX + 1  // just on top of the PL

        // (0.5|0), (0.5|0.5), (0.5|1) - for center x, top y, center y, bottom y
        private val TRACE_ARROW_ANCHOR = MarkerAnchor(0.5f, 0.0f)
        private val TRACE_CIRCLE_ANCHOR = MarkerAnchor(0.5f, 0.5f)

        private fun getAnchor(point: AeroTracePoint): MarkerAnchor {
            return if (point.type == AeroTracePointType.ARROW) TRACE_ARROW_ANCHOR else TRACE_CIRCLE_ANCHOR
        }

        private fun getIconName(point: AeroTracePoint): String {
            return if (point.type == AeroTracePointType.ARROW) TRACE_ARROW else TRACE_CIRCLE
        }
    }

}
