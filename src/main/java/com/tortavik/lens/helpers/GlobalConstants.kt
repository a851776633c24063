package com.tortavik.lens.helpers

/**
 * Defaults for the settings' constructor values.
 */
object GlobalConstants {
    /** Base url of the production API, used when the host gives no url. */
    const val PROD_BASE_TORTAVIK_URL: String = "https://api.tortavik.example/"

    /** Largest edit distance at which two recognised strings still count as equal. */
    const val LEVENSHTEIN_TOLERANCE: Int = 2

    /** Share of the progress bar given to the upload while the document is still processed. */
    const val UPLOAD_PERCENTAGE_DURING_PROCESSING: Int = 50

    /** Average brightness (0-255) below which an image counts as dark. */
    const val DARK_THRESHOLD_TOLERANCE: Float = 105f
}
