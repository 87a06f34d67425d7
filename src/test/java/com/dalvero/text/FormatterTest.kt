/*
 * Checks float formatting: at most two decimals, cut rather than rounded (1.239 gives 1,23), no
 * trailing zeros, and a comma unless another separator is given.
 */
package com.dalvero.text

import org.junit.Assert.assertEquals
import org.junit.Test

class FormatterTest {
    @Test
    fun atMostTwoDecimalsCutWithoutTrailingZeros() {
        assertEquals(
            listOf("23", "27,4", "0,01", "1,23", "-2,5", "0"),
            listOf(23f, 27.4f, 0.01f, 1.239f, -2.5f, 0.004f).map { Formatter.formatFloatWithTwoDecimals(it) }
        )
        assertEquals("3.5", Formatter.formatFloatWithTwoDecimals(3.5f, "."))
    }
}
