package com.tortavik.lens.helpers

import android.content.Context
import android.location.Location
import android.util.Log
import com.amazonaws.regions.Regions
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Chooses the upload bucket and identity pool from the regions JSON stored in Preferences.
 */
internal object RegionHelper {

    private const val LOG_BUCKET_REGION = "log_bucket_region"
    private const val LOG_BUCKET = "log_bucket"
    private const val BUCKET_REGION = "bucket_region"
    private const val BUCKET_NAME = "name"
    private const val BUCKET = "bucket"
    private const val REGIONS = "regions"
    private const val POOL_ID = "pool_id"
    private const val POOL = "pool"
    private const val TOKEN = "token"
    private const val IDENTITY_ID = "identity_id"
    private const val FOLDER = "folder"
    private const val LAT = "lat"
    private const val LNG = "lng"

    private const val TAG = "RegionHelper"

    /**
     * Converts a string representation of the region to the actual region
     *
     * @param region String representation of the region
     * @return Region object
     */
    fun getRegion(region: String, context: Context? = null): Regions {
        ExportLogsHelper.appendLog("RegionHelper.getRegion: $region", context)
        // An empty name maps to Regions.DEFAULT_REGION instead of reaching Regions.fromName, which
        // throws IllegalArgumentException for a name it does not know.
        return if (region.isEmpty()) Regions.DEFAULT_REGION else Regions.fromName(region)
    }

    /**
     * Get the correct region and bucket to upload the document
     *
     * @param applicationContext Application context
     * @param location Lat lng of the user
     * @param settings Tortavik settings
     */
    fun getTortavikLensRegion(applicationContext: Context, location: Location?, settings: TortavikLensSettings): TortavikLensRegion {
        val preferences = Preferences(applicationContext)
        val jsonRegions = preferences.uploadRegionsJson

        Log.d(TAG, "Preferences regions: $jsonRegions")

        // With no stored regions JSON nothing is parsed. Partner and client builds fall back to
        // the defaults of TortavikLensRegion.
        return if (jsonRegions.isNullOrEmpty()) {
            if (HeaderHelper.isPartner()) {
                // That's partner environment
                TortavikLensRegion().defaultPartnerValues()
            } else {
                // That's client environment
                TortavikLensRegion()
            }
        } else {
            // An explicit awsRegion in settings wins over the device location. The nearest region
            // is chosen only when it is null or empty.
            if (settings.awsRegion.isNullOrEmpty()) {
                closestTortavikLensRegion(
                    jsonObjectString = jsonRegions,
                    location = location,
                    context = applicationContext
                )
            } else {
                loadTortavikLensRegion(
                    jsonObjectString = jsonRegions,
                    settings = settings,
                    context = applicationContext
                )
            }
        }
    }

    /**
     * Load the region based on the region name
     *
     * @param context Application context
     * @param jsonObjectString Json object with the regions
     * @param settings Tortavik settings holding the region name
     */
    private fun loadTortavikLensRegion(jsonObjectString: String, settings: TortavikLensSettings, context: Context): TortavikLensRegion {
        val jsonObject = JSONObject(jsonObjectString)
        val tortavikLensRegion = TortavikLensRegion()
        // Malformed JSON or a missing "regions" array throws JSONException to the caller.
        val jsonArrayRegions = jsonObject.getJSONArray(REGIONS)
        var index = 0

        var partnerPool = ""
        var partnerToken = ""

        // The "pool" object is only read for partners. For them a missing pool, identity_id or
        // token throws JSONException.
        if (HeaderHelper.isPartner()) {
            partnerPool = jsonObject.getJSONObject(POOL).getString(IDENTITY_ID)
            partnerToken = jsonObject.getJSONObject(POOL).getString(TOKEN)
        }

        // There is no break. When several entries share the bucket_region, the last one wins. When
        // none matches, index stays 0 and the first entry is used.
        for (i in 0 until jsonArrayRegions.length()) {
            if (jsonArrayRegions.getJSONObject(i).getString(BUCKET_REGION) == settings.awsRegion) {
                index = i
            }
        }

        // An empty regions array makes this throw JSONException.
        val jsonObjectSelected = jsonArrayRegions.getJSONObject(index)
        tortavikLensRegion.bucketName = jsonObjectSelected.getString(BUCKET_NAME)
        tortavikLensRegion.bucketRegion = jsonObjectSelected.getString(BUCKET_REGION)
        tortavikLensRegion.bucket = jsonObjectSelected.getString(BUCKET)
        // The pool region is always the bucket region of the chosen entry.
        tortavikLensRegion.poolRegion = jsonObjectSelected.getString(BUCKET_REGION)
        tortavikLensRegion.lat = jsonObjectSelected.getDouble(LAT)
        tortavikLensRegion.lng = jsonObjectSelected.getDouble(LNG)
        // Partners use the shared identity id from "pool", others use the entry's own pool_id. The
        // token stays empty for non-partners.
        tortavikLensRegion.poolId = if (HeaderHelper.isPartner()) partnerPool else jsonObjectSelected.getString(POOL_ID)
        tortavikLensRegion.token = partnerToken
        tortavikLensRegion.folder = jsonObjectSelected.getString(FOLDER)
        if (jsonObjectSelected.has(LOG_BUCKET)) {
            tortavikLensRegion.logBucket = jsonObjectSelected.getString(LOG_BUCKET)
        }
        if (jsonObjectSelected.has(LOG_BUCKET_REGION)) {
            tortavikLensRegion.logBucketRegion = jsonObjectSelected.getString(LOG_BUCKET_REGION)
        }

        ExportLogsHelper.appendLog("Region selected: \n${jsonObjectSelected.toString(2)}", context)

        return tortavikLensRegion
    }

    /**
     * Find the closest region based on the user location
     *
     * @param context Application context
     * @param jsonObjectString Json object with the regions
     * @param location Lat lng of the user
     */
    private fun closestTortavikLensRegion(jsonObjectString: String,
                                      location: Location?,
                                      context: Context): TortavikLensRegion {
        val jsonObject = JSONObject(jsonObjectString)
        val tortavikLensRegion = TortavikLensRegion()
        val jsonArrayRegions = jsonObject.getJSONArray(REGIONS)

        var partnerPool = ""
        var partnerToken = ""

        if (HeaderHelper.isPartner()) {
            partnerPool = jsonObject.getJSONObject(POOL).getString(IDENTITY_ID)
            partnerToken = jsonObject.getJSONObject(POOL).getString(TOKEN)
        }

        // Verify if we have a location, should not be null
        if (location == null) {
            generateTortavikLensRegionIfLocationIsNull(
                context = context,
                jsonArrayRegions = jsonArrayRegions,
                tortavikLensRegion = tortavikLensRegion,
                partnerPool = partnerPool,
                partnerToken = partnerToken
            )
        } else {
            // Look for the closest region based on the user location.
            // Generate initial variables
            val (minDistance, position) = getMinDistanceAndPosition(
                location = location,
                jsonArrayRegions = jsonArrayRegions
            )

            // Extract data to TortavikLensRegion
            val jsonObjectSelected = jsonArrayRegions.getJSONObject(position)
            extractDataToLensRegion(
                tortavikLensRegion = tortavikLensRegion,
                jsonObjectSelected = jsonObjectSelected,
                partnerPool = partnerPool,
                partnerToken = partnerToken)

            LogHelper.d(TAG, "minDistance: $minDistance")
            LogHelper.d(TAG, "region name: ${tortavikLensRegion.bucketName}")
            ExportLogsHelper.appendLog("Region selected: \n${jsonObjectSelected.toString(2)}", context)
        }
        return tortavikLensRegion
    }

    /**
     * Get distance and position
     *
     * @param location Lat lng of the user
     * @param jsonArrayRegions Json object with the regions
     */
    private fun getMinDistanceAndPosition(location: Location,
                                          jsonArrayRegions: JSONArray): RegionLocationData {
        // One Location is reused for every entry; only its latitude and longitude are overwritten.
        val regionLocation = Location(BUCKET)
        var position = 0
        var minDistance = 0f

        // Loop to figure out which is the closest region to the user
        for (i in 0 until jsonArrayRegions.length()) {
            // The first entry seeds minDistance so later entries have a real distance to beat. An
            // empty array returns distance 0 and position 0.
            if (i == 0) {
                val jsonObjectSelected = jsonArrayRegions.getJSONObject(i)
                regionLocation.latitude = jsonObjectSelected.getDouble(LAT)
                regionLocation.longitude = jsonObjectSelected.getDouble(LNG)
                minDistance = location.distanceTo(regionLocation)
                position = i
            } else {
                val jsonObjectSelected = jsonArrayRegions.getJSONObject(i)
                regionLocation.latitude = jsonObjectSelected.getDouble(LAT)
                regionLocation.longitude = jsonObjectSelected.getDouble(LNG)
                val distanceTo = location.distanceTo(regionLocation)
                // Strict less-than keeps the earlier entry on a tie. Distances are in meters, so
                // 1200 km to entry 0 and 800 km to entry 1 selects position 1.
                if (distanceTo < minDistance) {
                    minDistance = distanceTo
                    position = i
                }
            }
        }

        return RegionLocationData(minDistance, position)
    }

    /**
     * Generate the TortavikLensRegion if the location is null
     *
     * @param context Application context
     * @param jsonArrayRegions Json object with the regions
     * @param tortavikLensRegion The object to complete
     * @param partnerPool String identity id
     * @param partnerToken String token
     */
    private fun generateTortavikLensRegionIfLocationIsNull(context: Context,
                                                 jsonArrayRegions: JSONArray,
                                                 tortavikLensRegion: TortavikLensRegion,
                                                 partnerPool: String,
                                                 partnerToken: String) {
        // Grab the first on the list, the default one
        val jsonObjectSelected = jsonArrayRegions.getJSONObject(0)

        // Extract data to TortavikLensRegion
        extractDataToLensRegion(
            tortavikLensRegion = tortavikLensRegion,
            jsonObjectSelected = jsonObjectSelected,
            partnerPool = partnerPool,
            partnerToken = partnerToken)

        ExportLogsHelper.appendLog("Region selected: \n${jsonObjectSelected.toString(2)}", context)
    }

    /**
     * Extract data to TortavikLensRegion
     *
     * @param tortavikLensRegion Region object to complete
     * @param jsonObjectSelected Json with data cloud upload
     * @param partnerPool Pool identity id
     * @param partnerToken String token
     */
    private fun extractDataToLensRegion(tortavikLensRegion: TortavikLensRegion,
                                        jsonObjectSelected: JSONObject,
                                        partnerPool: String,
                                        partnerToken: String) {
        tortavikLensRegion.bucketName = jsonObjectSelected.getString(BUCKET_NAME)
        tortavikLensRegion.bucketRegion = jsonObjectSelected.getString(BUCKET_REGION)
        tortavikLensRegion.bucket = jsonObjectSelected.getString(BUCKET)
        tortavikLensRegion.poolRegion = jsonObjectSelected.getString(BUCKET_REGION)
        tortavikLensRegion.lat = jsonObjectSelected.getDouble(LAT)
        tortavikLensRegion.lng = jsonObjectSelected.getDouble(LNG)
        tortavikLensRegion.poolId = if (HeaderHelper.isPartner()) partnerPool else jsonObjectSelected.getString(POOL_ID)
        tortavikLensRegion.token = partnerToken
        tortavikLensRegion.folder = jsonObjectSelected.getString(FOLDER)
        // log_bucket and log_bucket_region are optional. When absent, the fields keep whatever
        // value the TortavikLensRegion already had.
        if (jsonObjectSelected.has(LOG_BUCKET)) {
            tortavikLensRegion.logBucket = jsonObjectSelected.getString(LOG_BUCKET)
        }
        if (jsonObjectSelected.has(LOG_BUCKET_REGION)) {
            tortavikLensRegion.logBucketRegion = jsonObjectSelected.getString(LOG_BUCKET_REGION)
        }
    }

    private data class RegionLocationData(val minDistance: Float, val position: Int)
}
