package com.tortavik.lens.helpers

/**
 * Listener a host may set as [TortavikLensSettings]' extraction engine listener. The SDK calls no
 * member on it yet.
 */
interface TortavikLensExtractionEngineCallback
