/*
 * Persists the account fields under three string keys in the account-tracesharing preferences.
 * accountData rereads them on each access and defaults missing keys to empty strings.
 */
package com.dalvero.tracesharing

import com.dalvero.preferences.Preferences

class AccountDataRepository {
    private val prefs = Preferences("account-tracesharing")
    
    companion object {
        const val USER = "user"

        const val MD5_PASSWORD = "md5password"

        const val URL = "url"
    }

    fun saveAccountData(ad: AccountData) {
        prefs.setString(USER, ad.user)
        prefs.setString(MD5_PASSWORD, ad.md5Password)
        prefs.setString(URL, ad.url)
    }

    val accountData: AccountData get() {
        val user = prefs.getString(USER, "")
        val md5Password = prefs.getString(MD5_PASSWORD, "")
        val url = prefs.getString(URL, "")
        return AccountData(user, md5Password, url)
    }
}
