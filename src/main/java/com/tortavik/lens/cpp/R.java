package com.tortavik.lens.cpp;

/** Application-specific resources. */
public final class R {
  public static final class drawable {
    public static final int image_gpu_test = 0x7f080307; // com.tortavik.lens.cpp:drawable/image_gpu_test
  }
}
