package com.tortavik.lens.helpers

import java.util.Locale

/**
 * Formats with a fixed number of decimals, e.g. 2.54.format(1) gives "2.5".
 */
fun Double.format(digits: Int): String = String.format(Locale.US, "%.${digits}f", this)
