/*
 * Holds one serializable snapshot of a monitored vehicle, with its identity, position, sensor
 * readings and connection state, and derives map-display flags from those values. Every
 * constructor field except timestamp has a default, so a partial payload can still decode.
 */
package com.dalvero.map

import kotlinx.serialization.Serializable

@Serializable
data class VehicleData (
    val alias: String = "",
    val vehicleId: String = "",     // ID номер объекта мониторинга
    val oType: OwnershipType = OwnershipType.UNKNOWN, // Тип владения
    val ownerLinkName: String = "",  // ID собственника
    val ownerName: String = "",  //  название собственника
    val annotation: String = "",  // Название объекта
    val partnerName: String = "",
    val tsc: String = "",
    val rights: DsdRights = DsdRights.PRIVATE,

    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val altitude: Int = 0,
    val speed: Double = 0.0,
    val mediumSpeed: Double = 0.0,  // Средняя скорость

    val course: Double = 0.0,  // Направление вектора скорости
    val tank1Quant: Int = -1,  // Показания топливного датчика
    val tank2Quant: Int = -1, // - // -
    val real24Volts: Float = 24.0f,
    val engineThreshold: Float = 26.5f,

    val kmFromReset: Double = 0.0,
    val mErrFromReset: Int = 0,
    val rstDateTime: String = "",
    val localRstDateTime: String = "",

    val satellites: Int = 0,
    val provider: String = "?",
    val countryStr: String = "",
    val locationStr: String = "",  // Адрес (место позиционирования)

    val devOpenStatus: OpenStatus = OpenStatus.NOT_CONNECTED,
    val fix: Int = 0,
    val markDeleted: Boolean = false,
    val isHugoActive: Boolean = false,

    val date: String = "",
    val time: String = "",
    val localDate: String = "",
    val localTime: String = "",

    val validData: Boolean = false,  // Явно определяет: данные получены

    override val timestamp: Long,
    val locationInfo: GeoLocationInfo? = null
): TimestampedData {
    // Built on first access and then cached for this instance.
    val location: MapLocation by lazy {
        MapLocation(latitude, longitude)
    }
    // A speed of exactly 2.0 counts as running, and 1.9 does not.
    val isRunning: Boolean by lazy {
        speed >= MIN_SPEED
    }
    // Body properties are left out of equals and toString, and copy() computes them again from the
    // new values.
    val isSuspended = (rights == DsdRights.SUSPENDED)
    val isConnected = !isSuspended && (devOpenStatus == OpenStatus.CONNECTED) && validData
    val isListening = !isSuspended && (devOpenStatus == OpenStatus.LISTENING) && validData
    // Shown only if connected or listening, with validData true and markDeleted false; for
    // example, CONNECTED with valid data but markDeleted true stays hidden.
    val isVisibleOnMap: Boolean = !(
        !isConnected && !isListening ||
        isSuspended ||
        !validData ||
        markDeleted
    )

    companion object {
        // Compared with speed, so it is in the same unit.
        private const val MIN_SPEED: Double = 2.0
    }
}
