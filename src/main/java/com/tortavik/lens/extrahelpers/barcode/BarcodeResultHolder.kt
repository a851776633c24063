package com.tortavik.lens.extrahelpers.barcode

import org.json.JSONArray

/**
 * The barcodes read by [BarcodeDetectorHolder], shared with the upload that reports them.
 */
object BarcodeResultHolder {
    /** One JSON object per barcode read: `format` (ZXing's format name) and `value` (its text). */
    var detectedBarcodes = JSONArray()
}
