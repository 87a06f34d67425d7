/*
 * Lists the error outcomes the app tells apart and converts server replies into them, either from
 * an error name or from an HTTP status.
 */
package com.dalvero.tracesharing

enum class ErrorCode {
    NO_ERROR,
    NETWORK_UNREACHABLE,
    ROOT_REJECTED,
    USER_NA,
    WRONG_PWD,
    USER_BLOCKED,
    UNKNOWN_ERROR,
    ;

    companion object {
        const val INT_OK = 200
        const val INT_SERVICE_UNAVAILABLE = 503
        const val INT_PAGE_NOT_FOUND = 404
        const val INT_FORBIDDEN = 403

        const val INT_ROOT_REJECTED = 461
        const val INT_USER_NA = 462
        const val INT_WRONG_PASSWORD = 463
        const val INT_USER_BLOCKED = 464

        /**
         * The match ignores case, so "wrong_pwd" and "WRONG_PWD" both give WRONG_PWD, and
         * unmatched text gives UNKNOWN_ERROR.
         */
        fun codeFromString(errStr: String): ErrorCode {
            return nameToCode[errStr.lowercase()] ?: UNKNOWN_ERROR
        }

        /**
         * Only 200 means success and 461 to 464 map to their own codes; every other status,
         * including 503, gives UNKNOWN_ERROR.
         */
        fun codeFromResponseStatus(respStatus: Int): ErrorCode {
            return when (respStatus) {
                INT_OK -> NO_ERROR
                INT_PAGE_NOT_FOUND -> UNKNOWN_ERROR
                INT_FORBIDDEN -> UNKNOWN_ERROR

                INT_ROOT_REJECTED -> ROOT_REJECTED
                INT_USER_NA -> USER_NA
                INT_WRONG_PASSWORD -> WRONG_PWD
                INT_USER_BLOCKED -> USER_BLOCKED
                else -> UNKNOWN_ERROR
            }
        }

        /**
         * Built on first use, keyed by lowercased enum names.
         */
        private val nameToCode by lazy { values().associateBy { it.name.lowercase() } }
    }
}
