/*
 * Callback pair, told when account data is accepted or the account dialog is cancelled.
 */
package com.dalvero.tracesharing

interface AccountChangeListener {
    fun accountDataChanged(newAccountData: AccountData)

    fun cancel()
}
