/*
 * Turns an ErrorCode into a localized message from the context's i18n strings and shows it through
 * the system dialogs.
 */
package com.dalvero.tracesharing

class CommErrorHandler(
    private val ctx: AppContext,
) {
    private var lastErrorCode = ErrorCode.NO_ERROR

    /**
     * The additional text is appended right after the message with no separator, and for NO_ERROR
     * it is the only text shown.
     */
    suspend fun showErrorMessage(errorCode: ErrorCode, additional: String = "") {
        ctx.gsystem.dialogs.suspendedShowMessage(messageForErrorCode(errorCode) + additional)
    }

    fun reset() {
        lastErrorCode = ErrorCode.NO_ERROR
    }

    private fun messageForErrorCode(errorCode: ErrorCode): String {
        return when (errorCode) {
            ErrorCode.NO_ERROR -> ""
            ErrorCode.NETWORK_UNREACHABLE -> ctx.i18n.networkUnreachable
            ErrorCode.ROOT_REJECTED -> ctx.i18n.rootRejected
            ErrorCode.USER_NA -> ctx.i18n.userNa
            ErrorCode.WRONG_PWD -> ctx.i18n.wrongPwd
            ErrorCode.USER_BLOCKED -> ctx.i18n.userBlocked
            ErrorCode.UNKNOWN_ERROR -> ctx.i18n.unknownError
        }
    }
}
