package com.tortavik.lens.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The kind of the current default network, for logs and reports.
 */
object NetworkStatus {
    const val NONE = "none"

    /** "wifi", "cellular", "ethernet", "other", or NONE without a connected network. */
    fun getNetwork(context: Context): String {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return NONE
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return NONE) ?: return NONE
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
