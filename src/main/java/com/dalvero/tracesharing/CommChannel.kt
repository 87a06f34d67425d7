/*
 * Fetches two kinds of timestamped records, vehicle data and fuel data, from a servlet over HTTP,
 * using the current account's credentials. Each DataRetriever keeps its own Timestamp, sends it as
 * a query parameter, and raises it to the newest record it has decoded. setAccountData swaps the
 * account and resets both timestamps under accountDataMutex, the same lock that getDatas takes to
 * copy the account. Unreachable networks and known HTTP error statuses are reported through
 * errorHandler and return the shared errorList instance. Other failures quietly return an empty
 * list.
 */
package com.dalvero.tracesharing

import com.dalvero.logging.logDebug
import com.dalvero.map.FixedFuelData
import com.dalvero.map.TimestampedData
import com.dalvero.map.VehicleData
import io.ktor.client.HttpClient
import io.ktor.client.features.ClientRequestException
import io.ktor.client.features.HttpRequestTimeoutException
import io.ktor.client.features.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.network.sockets.ConnectTimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlin.math.max

class CommChannel(
    private var accountData: AccountData,
    private val errorHandler: CommErrorHandler
) {

    companion object {
        private const val USER = "user"
        private const val PASSWORD = "pwd"
        private const val REQUEST_TYPE = "type"
        private const val TIMESTAMP = "timestamp"

        private val errorList = ErrorList<Any>()

        /**
         * Matched against an exception's simple class name, so java.net.ConnectException and any
         * other class named ConnectException both count.
         */
        private val unreachableNetworkExceptionNames = setOf(
            "ConnectException",
            "UnknownHostException"
            )

        private val unexpectedResponseStatus = setOf(
            ErrorCode.INT_FORBIDDEN,
            ErrorCode.INT_PAGE_NOT_FOUND,
            ErrorCode.INT_SERVICE_UNAVAILABLE
        )
    }

    /**
     * Tracks the largest timestamp seen, starting at 0.
     */
    class Timestamp {
        private var timestamp: Long = 0L

        fun reset() { timestamp = 0L }

        /**
         * Keeps the maximum, so order doesn't matter. From 0 with records at 5, 12 and 9, it ends
         * at 12. An empty collection leaves it unchanged.
         */
        fun update(datas: Collection<TimestampedData>) {
            for (data in datas) {
                timestamp = max(timestamp, data.timestamp)
            }
        }

        override fun toString(): String {
            return timestamp.toString()
        }
    }

    private inner class DataRetriever<D: TimestampedData> (
        private val reqType: String,
        private val decode: (String) -> List<D>
    ) {
        private val timestamp = Timestamp()

        @Suppress("UNCHECKED_CAST")
        suspend fun getDatas() : List<D> {
            // Copies the account under the lock so the request uses one consistent snapshot. The
            // lock is released before the network call, so setAccountData is not blocked by a slow
            // request.
            val data = accountDataMutex.withLock { accountData.copy() }
            if (data.isEmpty()) {
                return listOf()
            }
            val url = "http://${data.url}/${TrshConfig.servletUrlPattern}"
            try {
                val text = httpClient.get<String>(url) {
                    parameter(USER, data.user)
                    parameter(PASSWORD, data.md5Password)
                    parameter(REQUEST_TYPE, reqType)
                    parameter(TIMESTAMP, timestamp.toString())
                }

                logDebug(text)
                // The timestamp only moves forward after decoding succeeds. A decode failure falls
                // to the Throwable branch and leaves it as it was.
                return decode(text).also { timestamp.update(it) }
            }
            catch (e: ConnectTimeoutException) {
                logDebug("ConnectTimeoutException exception in getDatas: $e")
                errorHandler.showErrorMessage(ErrorCode.NETWORK_UNREACHABLE)
                // The error instance is cast to the caller's element type so every retriever can
                // return the same object.
                return errorList as List<D>
            }
            catch (e: HttpRequestTimeoutException) {
                // A request timeout is treated as "no new data" and shows no message, unlike a
                // connect timeout.
                return listOf()
            }
            catch (e: ClientRequestException) {
                val status = e.response.status.value
                logDebug("HTTP status: $status")
                val errCode = ErrorCode.codeFromResponseStatus(status)

                // Statuses that ErrorCode cannot classify are dropped silently as an empty result.
                if (errCode == ErrorCode.UNKNOWN_ERROR) {
                    return listOf()
                }
                else {
                    errorHandler.showErrorMessage(errCode)
                    return errorList as List<D>
                }
            }
            catch (e: Throwable) {
                // Cancellation is rethrown so a cancelled coroutine stops rather than being turned
                // into an empty list.
                if (e is CancellationException) throw e
                println("Exception in getDatas: $e")
                if (unreachableNetworkExceptionNames.contains(e::class.simpleName)) {
                    errorHandler.showErrorMessage(ErrorCode.NETWORK_UNREACHABLE)
                    return errorList as List<D>
                }
                else {
                    return listOf()
                }
            }
        }

        fun reset() {
            timestamp.reset()
        }

    }

    private val accountDataMutex = Mutex()

    fun setAccountData(accData: AccountData) {
        // Runs asynchronously on the main dispatcher, so the new account may not be in use yet
        // when this returns.
        GlobalScope.launch(Dispatchers.Main) {
            accountDataMutex.withLock {
                accountData = accData
                // Both timestamps go back to 0, so the next requests for the new account start
                // from 0 rather than the old account's values.
                vehicleDataRetriever.reset()
                fuelModelRetriever.reset()
            }
        }
    }

    private val format = Json { ignoreUnknownKeys = true }

    private val vehicleDataRetriever = DataRetriever<VehicleData>(
        reqType = RequestType.VEHICLE_DATA,
        decode = { data -> format.decodeFromString(data) }
    )

    private val fuelModelRetriever = DataRetriever<FixedFuelData>(
        reqType = RequestType.FUEL_DATA,
        decode = { data -> format.decodeFromString(data) }
    )

    suspend fun getFuelModels() : List<FixedFuelData> {
        // Fuel models are asked for only when the whole set is wanted again.
        fuelModelRetriever.reset()
        return fuelModelRetriever.getDatas()
    }

    suspend fun getVehicleDatas() : List<VehicleData> {
        return vehicleDataRetriever.getDatas()
    }

    /**
     * These limits raise the ConnectTimeoutException and HttpRequestTimeoutException that getDatas
     * handles separately.
     */
    private val httpClient = HttpClient {
        install(HttpTimeout) {
            requestTimeoutMillis = TrshConfig.requestTimeoutMillis
            connectTimeoutMillis = TrshConfig.connectTimeoutMillis
            socketTimeoutMillis = TrshConfig.socketTimeoutMillis
        }
    }

}
