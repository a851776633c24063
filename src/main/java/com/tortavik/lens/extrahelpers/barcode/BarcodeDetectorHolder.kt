package com.tortavik.lens.extrahelpers.barcode

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads every barcode in an image with ZXing and adds them to [BarcodeResultHolder.detectedBarcodes].
 */
object BarcodeDetectorHolder {
    private val hints = mapOf(DecodeHintType.TRY_HARDER to true)

    /**
     * Reads the barcodes in [bitmap], adds them to the shared holder, then calls [onDone] with the
     * ones read from this bitmap. Runs on the calling thread.
     */
    fun detect(bitmap: Bitmap, onDone: (JSONArray) -> Unit) {
        val found = JSONArray()
        for (result in decode(bitmap)) {
            found.put(
                JSONObject()
                    .put("format", result.barcodeFormat.name)
                    .put("value", result.text)
            )
        }
        synchronized(BarcodeResultHolder.detectedBarcodes) {
            for (i in 0 until found.length()) {
                BarcodeResultHolder.detectedBarcodes.put(found.getJSONObject(i))
            }
        }
        onDone(found)
    }

    /**
     * The generic reader finds barcodes of every format but misses QR codes when there are several
     * (their finder patterns get mixed), so the QR multi-reader runs too; each barcode counts once.
     */
    private fun decode(bitmap: Bitmap): List<Result> {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        val results = readAll { GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(image, hints) } +
            readAll { QRCodeMultiReader().decodeMultiple(image, hints) }
        return results.distinctBy { it.barcodeFormat to it.text }
    }

    private fun readAll(read: () -> Array<Result>): List<Result> {
        return try {
            read().toList()
        } catch (e: NotFoundException) {
            emptyList()
        }
    }
}
