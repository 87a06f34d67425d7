/*
 * Holds the account fields; it counts as empty when the url or the user is blank.
 */
package com.dalvero.tracesharing

data class AccountData(val user: String, val md5Password: String, val url: String) {

    fun isEmpty(): Boolean {
        return url.isBlank() || user.isBlank()
    }
}
