package com.dalvero.tracesharing

/**
 * The empty list that CommChannel returns, as one instance, when a request failed.
 */
class ErrorList<T> : ArrayList<T>()

/**
 * True only for ErrorList instances; list contents and emptiness are not checked.
 */
fun List<*>.isErrorList(): Boolean {
    return this is ErrorList
}
