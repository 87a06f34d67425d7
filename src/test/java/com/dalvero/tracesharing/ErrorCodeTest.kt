/*
 * Checks how response statuses and names turn into ErrorCode values.
 */
package com.dalvero.tracesharing

import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorCodeTest {
    @Test
    fun responseStatuses() {
        // Only 200 and 461 to 464 have their own codes; any other status, including the
        // neighbouring 465, gives UNKNOWN_ERROR.
        assertEquals(
            listOf(ErrorCode.NO_ERROR, ErrorCode.ROOT_REJECTED, ErrorCode.USER_NA, ErrorCode.WRONG_PWD, ErrorCode.USER_BLOCKED,
                ErrorCode.UNKNOWN_ERROR, ErrorCode.UNKNOWN_ERROR, ErrorCode.UNKNOWN_ERROR, ErrorCode.UNKNOWN_ERROR),
            listOf(200, 461, 462, 463, 464, 403, 404, 503, 465).map { ErrorCode.codeFromResponseStatus(it) }
        )
    }

    @Test
    fun namesIgnoreCase() {
        // Names match regardless of case.
        assertEquals(ErrorCode.WRONG_PWD, ErrorCode.codeFromString("wrong_pwd"))
        assertEquals(ErrorCode.USER_NA, ErrorCode.codeFromString("USER_NA"))
        assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.codeFromString(""))
    }
}
