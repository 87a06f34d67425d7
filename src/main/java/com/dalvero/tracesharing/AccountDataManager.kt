/*
 * Drives the account dialog. changeAccountData fills the dialog from the stored account and wires
 * its buttons. OK validates the user name, hashes a changed password, saves the result and
 * notifies every listener before closing the dialog. Demo fills in fixed credentials and goes
 * through the same OK path, while Cancel only notifies listeners and closes. Spinner indexes map
 * to URLs through tables built from the visible entries only.
 */
package com.dalvero.tracesharing

import com.dalvero.crypto.MD5
import io.ktor.utils.io.charsets.encodeToByteArray

class AccountDataManager(private val appCtx: AppContext, vararg listeners: AccountChangeListener) {
    private val accountDataRepository = AccountDataRepository()

    private val listeners = listeners.toList()

    /**
     * Read once at construction; changeAccountData and md5Password compare against this snapshot,
     * not against later saves.
     */
    private val crtAccountData = accountDataRepository.accountData

    private val accountDialog = appCtx.createAccountDialog()

    private data class UrlItem(val title: String, val url: String, val visible: Boolean) {
        fun isPresent() = visible
    }

    companion object {
        private val urlItems = listOf(
            UrlItem("tracesharing.ro", "tracesharing.ro", true),
            UrlItem("tracesharing2.ro", "tracesharing2.ro", true),
            UrlItem("localhost", "10.0.2.2:8080", false),
            UrlItem("gpscombustibil", "gpscombustibil.ro:8079", false)
        )

        /**
         * Both maps number the visible entries only, which matches the spinner's item order; for
         * example, tracesharing2.ro is index 1.
         */
        private val indexToUrl = urlItems.filter { it.isPresent() }.mapIndexed { index, urlItem ->
            index to urlItem.url
        }.toMap()

        private val urlToIndex = urlItems.filter { it.isPresent() }.mapIndexed { index, urlItem ->
            urlItem.url to index
        }.toMap()
    }

    init {
        println("url items = ${accountDialog.urlSpinner.items}")
    }

    fun changeAccountData() {
        accountDialog.show()
        accountDialog.userText.text = crtAccountData.user
        accountDialog.passwordText.text = crtAccountData.md5Password
        accountDialog.urlSpinner.items = urlItems.filter { it.isPresent() }.map { it.title }
        // A stored URL that is not among the visible entries falls back to the first item.
        accountDialog.urlSpinner.selectedIndex = urlToIndex[crtAccountData.url] ?: 0
        accountDialog.okButton.onClick = ::onOk
        accountDialog.demoButton.onClick = ::onDemo
        accountDialog.cancelButton.onClick = ::onCancel
    }

    internal fun onOk() {
        val userName = validateAndGetUserName() ?: return

        // An index with no URL saves an empty url, which makes AccountData.isEmpty true.
        val accountData = AccountData(userName, md5Password(), indexToUrl[accountDialog.urlSpinner.selectedIndex] ?: "")
        accountDataRepository.saveAccountData(accountData)// store in Preference
        listeners.forEach {
            it.accountDataChanged(accountData)
        }
        // all values correct ==> account data accepted ==> dialog no longer needed
        accountDialog.dismiss()
    }

    /**
     * The user name must not be empty and must not contain capital letters.
     * @return the user name if valid else show an error message and return null
     */
    private fun validateAndGetUserName(): String? {
        val userName = accountDialog.userText.text.trim()
        if (userName.isEmpty()) {
            appCtx.gsystem.showErrorMessage(appCtx.i18n.emptyUserName)
            return null
        }
        for (ch in userName) {
            if (appCtx.gsystem.isUpperCase(ch)) {
                appCtx.gsystem.showErrorMessage(appCtx.i18n.forbiddenCapitalsInUserName)
                return null
            }
        }
        return userName
    }

    /**
     * @return if user didn't changed (opened modified)  in account dialog than return old password. Otherwise compute and return new password.
     */
    private fun md5Password(): String {
        // The field is preloaded with the stored hash, so an untouched field keeps that hash
        // instead of being hashed again. Any edited text is hashed as UTF-8 and stored in hex
        // form.
        return if (accountDialog.passwordText.text == crtAccountData.md5Password) {
            crtAccountData.md5Password
        } else {
            MD5.digest(Charsets.UTF_8.newEncoder().encodeToByteArray(accountDialog.passwordText.text)).hex
        }
    }

    internal fun onDemo() {
        accountDialog.userText.text = "demo"
        accountDialog.passwordText.text = "demo"
        // Selects the tracesharing2.ro entry by its URL; onOk then validates and saves these
        // values as if the user had typed them.
        accountDialog.urlSpinner.selectedIndex = urlToIndex["tracesharing2.ro"] ?: 0
        onOk()
    }

    internal fun onCancel() {
        listeners.forEach { it.cancel() }
        accountDialog.dismiss()
    }

}
