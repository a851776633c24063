package com.tortavik.lens.cpp.tensorflow

import android.content.Context
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Loads detector models from the app's assets for the native detectors.
 */
class TensorFlowModelLoader(
    private val context: Context,
    private val exportLogs: ExportLogs,
    private val logger: Logger
) {

    /**
     * A model's bytes in a direct buffer (as native code needs), and their count.
     */
    class TensorFlowModelData(val model: ByteBuffer, val size: Long)

    /**
     * Reads the model file from the assets into a direct buffer, as it is. The secret key is not
     * used: nothing is decrypted here. Returns null when the file cannot be read.
     */
    fun loadModel(model: TensorFlowModel, @Suppress("UNUSED_PARAMETER") secretKey: String?): TensorFlowModelData? {
        return try {
            val bytes = context.assets.open(model.fileName).use { it.readBytes() }
            val buffer = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
            buffer.put(bytes)
            buffer.rewind()
            exportLogs.appendLog("TensorFlowModelLoader loaded ${model.fileName} (${bytes.size} bytes)")
            TensorFlowModelData(buffer, bytes.size.toLong())
        } catch (e: IOException) {
            logger.e(TAG, "Cannot read model ${model.fileName}: ${e.message}")
            exportLogs.appendLog("TensorFlowModelLoader failed to load ${model.fileName}")
            null
        }
    }

    private companion object {
        const val TAG = "TensorFlowModelLoader"
    }
}
