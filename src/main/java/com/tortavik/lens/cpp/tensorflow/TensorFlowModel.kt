package com.tortavik.lens.cpp.tensorflow

/**
 * A detector model shipped in the app's assets, named by its file.
 */
sealed class TensorFlowModel(val fileName: String)
