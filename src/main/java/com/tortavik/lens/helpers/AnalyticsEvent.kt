/*
 * Names the events AnalyticsHelper logs; each constant carries as value the text written to the
 * log.
 */
package com.tortavik.lens.helpers

/** Events written to the analytics log. */
enum class AnalyticsEvent(val value: String) {
    SESSION_END("session_end"),
    SUBMIT_GLARE_ALERT_SHOW("submit_glare_alert_show"),
    SUBMIT_LCD_ALERT_SHOW("submit_lcd_alert_show"),
    SUBMIT_NO_DOCUMENT_ALERT_SHOW("submit_no_document_alert_show")
}
