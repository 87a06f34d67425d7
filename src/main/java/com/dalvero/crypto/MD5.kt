/*
 * Computes an MD5 hash of bytes, using a fresh MessageDigest on each call, and offers it as hex.
 */
package com.dalvero.crypto

import java.security.MessageDigest

object MD5 {
    class Digest(val bytes: ByteArray) {
        /**
         * Lowercase hex, two digits a byte.
         */
        val hex: String
            get() = bytes.joinToString("") { "%02x".format(it) }
    }

    fun digest(bytes: ByteArray) = Digest(MessageDigest.getInstance("MD5").digest(bytes))
}
