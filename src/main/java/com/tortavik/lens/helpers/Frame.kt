package com.tortavik.lens.helpers

/**
 * One camera image handed to the image processor: the image bytes, their size in pixels and the
 * JPEG quality used when the frame is encoded. stitchPreviewWidth is set only on the first frame of
 * a long-receipt stitch (0 otherwise).
 */
class Frame(
    val data: ByteArray,
    val width: Int,
    val height: Int,
    val quality: Int
) {
    var stitchPreviewWidth: Int = 0
}
