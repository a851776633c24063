package com.tortavik.lens

import android.app.Application
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.UploadingProcessHelper
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONObject

/**
 * Public entry point of the SDK. A host app calls [configure] once (for example in
 * Application.onCreate) before opening the capture screen; the SDK then reports progress through
 * the [LensUpdateDelegate] given there.
 */
object TortavikLens {

    /**
     * Receives the lens updates the SDK sends while a session runs, as JSON objects with at least
     * "status" and "msg".
     */
    fun interface LensUpdateDelegate {
        fun onLensUpdate(data: JSONObject)
    }

    private var lensUpdateDelegate: LensUpdateDelegate? = null

    /**
     * Sets up the process-wide SDK state: the application, the preferences, the upload queue (kept
     * in the Room database, so unfinished uploads are reloaded) and the settings, with the
     * credentials applied to them. A credentials url that is empty keeps the settings' base url.
     */
    @JvmStatic
    @JvmOverloads
    fun configure(
        application: Application,
        credentials: TortavikLensCredentials,
        settings: TortavikLensSettings,
        delegate: LensUpdateDelegate? = null
    ) {
        settings.username = credentials.username
        settings.clientId = credentials.clientId
        settings.clientSecret = credentials.apiKey
        if (credentials.url.isNotEmpty()) {
            settings.baseUrl = credentials.url
        }
        TortavikLensHelper.application = application
        TortavikLensHelper.preferences = Preferences(application)
        TortavikLensHelper.settings = settings
        TortavikLensHelper.checkCreditCardSettings()
        TortavikLensHelper.uploadingProcessHelper = UploadingProcessHelper(application)
        lensUpdateDelegate = delegate
    }

    /**
     * Hands one lens update to the host's delegate; without a delegate the update is dropped.
     */
    @JvmStatic
    fun delegateLensUpdate(data: JSONObject) {
        lensUpdateDelegate?.onLensUpdate(data)
    }
}
