package com.tortavik.lens.helpers

/** Parameter names an analytics event can carry. */
enum class AnalyticsParams(val value: String) {
    ACTION("action")
}
