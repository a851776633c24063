package com.tortavik.lens.helpers

/**
 * Processing-side hook a host hands to [TortavikLensSettings]. The SDK calls no member on it yet.
 */
interface ProcessingInterface
