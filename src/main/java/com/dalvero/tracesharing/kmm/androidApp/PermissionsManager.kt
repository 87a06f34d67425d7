/*
 * Asks the user for whichever permissions in a fixed list the activity does not yet hold. The
 * static entry builds a manager for the activity, which collects each listed permission that
 * checkSelfPermission does not report as granted and, if any remain, requests them all in one
 * call. The user's answer comes back through the activity's own permission result callback.
 */
package com.dalvero.tracesharing.kmm.androidApp

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat

class PermissionsManager(private val activity: Activity) {

    companion object {
        private val APP_PERMISSIONS = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CHANGE_CONFIGURATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        fun checkPermissionsForActivity(activity: Activity) {
            PermissionsManager(activity).checkPermissions()
        }
    }

    private fun checkPermissions() {
        val permissionToCheck = createNeededPermissions()
        if (permissionToCheck.isNotEmpty()) {
            // Request code 1 tags this request in the result callback; nothing is asked when every
            // permission is already granted.
            activity.requestPermissions(permissionToCheck, 1)
        }
    }

    private fun createNeededPermissions(): Array<String> {
        val notDeclared = mutableListOf<String>()

        for (item in APP_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    item
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                notDeclared.add(item)
            }
        }

        // An empty array tells checkPermissions to skip the request.
        return if (notDeclared.isEmpty()) {
            Log.d("Tracesharing", "No additional permissions requiered.")
            arrayOf()
        } else {
            Log.d("Tracesharing", "Additional permissions requiered: $notDeclared")
            notDeclared.toTypedArray()
        }
    }
}
