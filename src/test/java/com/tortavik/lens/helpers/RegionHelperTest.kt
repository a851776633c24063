/*
 * Tests how RegionHelper.getTortavikLensRegion chooses an upload region from the regions JSON kept
 * in Preferences, the user's location and the settings. region() builds one entry, and store()
 * writes a list of them as that JSON, with an optional pool object. setUp clears the stored JSON
 * and installs the shared settings instance, which the tests then change. The rules shown: the
 * nearest entry wins, no location means the first entry, a tie keeps the earlier entry, and a
 * named awsRegion beats the location. A jsonWebToken swaps in the pool's identity and token. With
 * nothing stored, a client gets the built-in region and a partner an invalid empty one.
 */
package com.tortavik.lens.helpers

import android.location.Location
import com.amazonaws.regions.Regions
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RegionHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This instance is mutated by the tests (awsRegion, jsonWebToken) and is passed both to pick
     * and, through setUp, to TortavikLensHelper.
     */
    private val settings = TortavikLensSettings()

    private val oregon = region("oregon", "us-west-2", 45.5, -122.7)
    private val frankfurt = region("frankfurt", "eu-central-1", 50.1, 8.7, withLogBucket = true)
    private val sydney = region("sydney", "ap-southeast-2", -33.9, 151.2)

    /**
     * pool_id is prefixed with the bucket region, the prefix the tests expect back as poolRegion.
     * The log bucket keys are added only when withLogBucket is true.
     */
    private fun region(name: String, bucketRegion: String, lat: Double, lng: Double, withLogBucket: Boolean = false) =
        JSONObject().put("name", name).put("bucket_region", bucketRegion).put("bucket", "bucket-$name")
            .put("pool_id", "$bucketRegion:pool-$name").put("folder", "folder-$name").put("lat", lat).put("lng", lng)
            .apply { if (withLogBucket) put("log_bucket", "logs-$name").put("log_bucket_region", bucketRegion) }

    private fun store(vararg regions: JSONObject, pool: JSONObject? = null) {
        Preferences(app).uploadRegionsJson = JSONObject().put("regions", JSONArray(regions.toList()))
            .apply { pool?.let { put("pool", it) } }.toString()
    }

    private fun at(lat: Double, lng: Double) = Location("test").apply { latitude = lat; longitude = lng }

    private fun pick(location: Location?) = RegionHelper.getTortavikLensRegion(app, location, settings)

    @Before
    fun setUp() {
        TortavikLensHelper.settings = settings
        Preferences(app).uploadRegionsJson = null
    }

    @After
    fun tearDown() {
        TortavikLensHelper.settings = TortavikLensSettings()
    }

    @Test
    fun uploadGoesToTheStoredRegionNearestToTheUser() {
        TortavikLens.configure(app, TortavikLensCredentials().apply { clientId = "c" }, settings)
        store(oregon, frankfurt, sydney)

        // (52.5, 13.4) is about 2.4 degrees of latitude and 4.7 of longitude from frankfurt's
        // (50.1, 8.7), far nearer than oregon or sydney.
        val region = AWSHelper(app, at(52.5, 13.4)).tortavikLensRegion

        assertEquals("frankfurt", region.bucketName)
        assertEquals("bucket-frankfurt", region.bucket)
        assertEquals("eu-central-1", region.bucketRegion)
        assertEquals("eu-central-1", region.poolRegion)
        assertEquals("eu-central-1:pool-frankfurt", region.poolId)
        assertEquals("folder-frankfurt", region.folder)
        assertEquals("logs-frankfurt", region.logBucket)
        // A client without a jsonWebToken gets an empty token, not null.
        assertEquals("", region.token)
        assertEquals(Regions.EU_CENTRAL_1, RegionHelper.getRegion(region.bucketRegion!!, app))
    }

    @Test
    fun withoutALocationTheFirstRegionIsUsedAndATieKeepsTheEarlierOne() {
        store(oregon, frankfurt, sydney)
        val first = pick(null)
        assertEquals("oregon", first.bucketName)
        // No log_bucket in the entry: the built-in log bucket stays.
        assertEquals("logs-tortavik-com-us-west-2", first.logBucket)

        // sydney and sydney-2 share coordinates, so from (-37.8, 145.0) they tie and the earlier
        // sydney is kept. oregon still wins near its own coordinates even though it is listed
        // last.
        store(sydney, region("sydney-2", "ap-southeast-4", -33.9, 151.2), oregon)
        assertEquals("sydney", pick(at(-37.8, 145.0)).bucketName)
        assertEquals("oregon", pick(at(47.6, -122.3)).bucketName)
    }

    @Test
    fun aRegionNamedInTheSettingsWinsOverTheLocation() {
        store(oregon, frankfurt, sydney)
        settings.awsRegion = "ap-southeast-2"
        val named = pick(at(52.5, 13.4))
        assertEquals("sydney", named.bucketName)
        assertEquals("ap-southeast-2:pool-sydney", named.poolId)

        settings.awsRegion = "sa-east-1"
        // sa-east-1 matches no entry, and the pick falls to the first entry, oregon, not to the
        // nearest, frankfurt.
        assertEquals("oregon", pick(at(52.5, 13.4)).bucketName)
    }

    @Test
    fun partnersTakeThePoolIdentityAndToken() {
        settings.jsonWebToken = "jwt"
        store(oregon, frankfurt, pool = JSONObject().put("identity_id", "eu-central-1:partner").put("token", "tok"))
        // Unnamed, the pick is the nearest entry (frankfurt); named us-west-2, it is oregon.
        // Either way the pool's identity_id and token replace the entry's pool id and token.
        for (named in listOf(null, "us-west-2")) {
            settings.awsRegion = named
            val region = pick(at(52.5, 13.4))
            assertEquals(if (named == null) "frankfurt" else "oregon", region.bucketName)
            assertEquals("eu-central-1:partner", region.poolId)
            assertEquals("tok", region.token)
        }

        store(oregon)
        // With a token set, stored regions that lack a pool object make the pick throw rather than
        // fall back.
        assertThrows(JSONException::class.java) { pick(null) }
    }

    @Test
    fun withoutStoredRegionsClientsGetTheBuiltInRegionAndPartnersNone() {
        val client = pick(at(52.5, 13.4))
        assertEquals("us-west-2", client.bucketRegion)
        assertTrue(client.isValid())

        settings.jsonWebToken = "jwt"
        val partner = pick(null)
        assertEquals("", partner.bucketRegion)
        assertNull(partner.token)
        assertFalse(partner.isValid())

        // An empty name maps to the SDK's default region, and an unknown name throws.
        assertEquals(Regions.DEFAULT_REGION, RegionHelper.getRegion(""))
        assertThrows(IllegalArgumentException::class.java) { RegionHelper.getRegion("moon-1") }
    }
}
