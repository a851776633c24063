package com.tortavik.lens.helpers

/**
 * Capture-side hook a host hands to [TortavikLensSettings]. The SDK calls no member on it yet.
 */
interface CaptureInterface
