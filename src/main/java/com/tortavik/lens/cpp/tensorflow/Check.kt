package com.tortavik.lens.cpp.tensorflow

import com.tortavik.lens.cpp.BuildConfig

/** The check crop model. */
object Check : TensorFlowModel(BuildConfig.CHA_MODEL)
