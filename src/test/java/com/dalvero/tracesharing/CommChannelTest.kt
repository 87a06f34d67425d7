/*
 * Checks that CommChannel.Timestamp keeps the largest timestamp it has seen and returns to zero on
 * reset.
 */
package com.dalvero.tracesharing

import com.dalvero.map.TimestampedData
import org.junit.Assert.assertEquals
import org.junit.Test

class CommChannelTest {
    private fun stamped(t: Long) = object : TimestampedData { override val timestamp = t }

    @Test
    fun timestampKeepsTheNewestSeenUntilReset() {
        val timestamp = CommChannel.Timestamp()
        assertEquals("0", timestamp.toString())
        timestamp.update(listOf(stamped(1003), stamped(1001)))
        // An empty batch leaves the value as it was.
        timestamp.update(listOf())
        // An older record doesn't lower it.
        timestamp.update(listOf(stamped(1002)))
        assertEquals("1003", timestamp.toString())
        timestamp.reset()
        assertEquals("0", timestamp.toString())
    }
}
