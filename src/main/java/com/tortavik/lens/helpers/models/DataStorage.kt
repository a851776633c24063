/*
 * Data class with a fixed start, a mutable end and a tracking flag.
 */
package com.tortavik.lens.helpers.models

data class DataStorage(val start: Long, var end: Long, var isTracking: Boolean)
