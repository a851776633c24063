package com.tortavik.lens.helpers

/**
 * EventBus event asking the capture and submit screens to close.
 */
class CloseCaptureActivityEvent
