package com.tortavik.lens.cpp.tensorflow

import com.tortavik.lens.cpp.BuildConfig

/** The fast check model, used on camera frames. */
object CheckFast : TensorFlowModel(BuildConfig.CHFA_MODEL)
