package com.tortavik.lens.helpers

import android.content.Context
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONObject

/**
 * Validates the client id with the API, which answers with the upload regions (and, for
 * partners, the identity pool and token) that RegionHelper reads from Preferences.
 */
object PartnerHelper {
    private const val TAG = "PartnerHelper"
    private const val REGIONS = "regions"

    /**
     * Stores the answer's regions JSON, then calls onDone with whether validation succeeded.
     * onDone always runs (on the main thread), so the caller's own error handling reports an
     * upload that cannot go on. clientId null means the client id of the settings.
     */
    fun validateClientId(clientId: String?, context: Context, isPartner: Boolean, onDone: (valid: Boolean) -> Unit) {
        val settings = TortavikLensHelper.settings
        val body = JSONObject()
            .put("client_id", clientId ?: settings.clientId)
            .put("is_partner", isPartner)
        VolleyHelper.postJson(context, HeaderHelper.getUrl(settings) + "/clients/validate", body, { answer ->
            val valid = answer.has(REGIONS)
            if (valid) {
                Preferences(context).uploadRegionsJson = answer.toString()
            }
            onDone(valid)
        }, { code, message ->
            LogHelper.e(TAG, "Client id validation failed ($code): $message")
            onDone(false)
        })
    }
}
