package com.tortavik.lens.helpers

import android.content.Context

object ConnectivityHelper {
    /** Whether there is a connected default network. */
    fun isConnected(context: Context): Boolean = NetworkStatus.getNetwork(context) != NetworkStatus.NONE
}
