package com.dalvero.text

object Formatter {
    /**
     * Format that number with at most 2 decimals; further decimals are cut off.
     * Trailing zeros of the decimals are dropped.
     *
     * Example: 23f --> 23
     */
    fun formatFloatWithTwoDecimals(f: Float, sep: String = ","): String {
        val negativeNumber = f < 0f
        val number = if (negativeNumber) {
            -f
        } else {
            f
        }
        // scale value to 2 decimals, cutting off the rest
        val roundedInt = (number * 100f).toInt()
        // transform to String and pad 0
        val paddedA = roundedInt.toString().padStart(3, '0')
        val integerPart = paddedA.dropLast(2)
        val fractionalPart = paddedA.takeLast(2)
        val hasNonZeroFractionalPart = (fractionalPart != "00")
        // remove trailing 0 (example: 1,10 --> 1,1; 0,01 --> 0,01; 1,00 --> 1)
        val striptLastZeros = (hasNonZeroFractionalPart && (fractionalPart.endsWith("0")))
        val trimmedFractionalPart = if (striptLastZeros) {
            fractionalPart.dropLast(1)
        } else {
            fractionalPart
        }
        return StringBuilder().apply {
            if (negativeNumber) {
                append("-")
            }
            append(integerPart)
            if (hasNonZeroFractionalPart) {
                append(sep)
                append(trimmedFractionalPart)
            }
        }.toString()
    }
}
