package com.tortavik.lens.helpers

/**
 * Credentials and address of the Tortavik API, read from the current settings.
 */
object HeaderHelper {
    private const val CLIENT_ID = "CLIENT-ID"
    private const val AUTHORIZATION = "AUTHORIZATION"
    private const val ACCEPT = "Accept"
    private const val JSON = "application/json"

    /**
     * A partner signs in with a JSON web token from its own backend instead of an API key; its
     * storage credentials then come from the regions JSON (see PartnerHelper).
     */
    fun isPartner(): Boolean = !TortavikLensHelper.settings.jsonWebToken.isNullOrEmpty()

    fun getUsername(): String = TortavikLensHelper.settings.username

    /** The API base url without a trailing slash; endpoint paths are appended to it. */
    fun getUrl(settings: TortavikLensSettings): String = settings.baseUrl.trimEnd('/')

    /** Headers of every API request. */
    fun getHeaders(): Map<String, String> {
        val settings = TortavikLensHelper.settings
        val authorization = if (isPartner()) {
            "Bearer ${settings.jsonWebToken}"
        } else {
            "apikey ${settings.username}:${settings.clientSecret}"
        }
        return mapOf(CLIENT_ID to settings.clientId, AUTHORIZATION to authorization, ACCEPT to JSON)
    }
}
