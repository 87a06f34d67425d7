package com.dalvero.tracesharing

/**
 * True only for ErrorList instances; list contents and emptiness are not checked.
 */
fun List<*>.isErrorList(): Boolean {
    return this is ErrorList
}
