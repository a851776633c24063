package com.tortavik.lens.helpers

/**
 * Every field starts as an empty string until it is assigned.
 */
class TortavikLensCredentials {
    /**
     * username to authenticate
     */
    var username = ""

    /**
     * api key to authenticate
     */
    var apiKey = ""

    /***
     * clientId for authentication
     */
    var clientId = ""

    /**
     * url for api entry
     */
    var url = ""
}
