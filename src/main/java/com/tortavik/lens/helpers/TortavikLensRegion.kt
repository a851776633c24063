/*
 * Holds the bucket, identity pool, location and log bucket values for uploads, prefilled with
 * defaults. `defaultPartnerValues` blanks them all, and `isValid` then reports false until every
 * required string is filled again.
 */
package com.tortavik.lens.helpers

class TortavikLensRegion {
    var token: String? = null
    var bucketRegion: String? = "us-west-2"
    var bucketName: String? = "oregon"
    var bucket: String? = "tortavik-uploads-us-west-2"
    var poolRegion: String? = "us-west-2"
    var lat: Double? = 45.26
    var lng: Double? = -120.82
    var poolId: String? = "us-west-2:YOUR_IDENTITY_POOL_ID"
    var folder: String? = "documents"
    var logBucketRegion: String? = "us-west-2"
    var logBucket: String? = "logs-tortavik-com-us-west-2"

    /**
     * Mutates this instance in place and returns it for chaining; strings become empty,
     * coordinates 0.0 and token null.
     */
    fun defaultPartnerValues(): TortavikLensRegion {
        this.bucketRegion = ""
        this.bucketName = ""
        this.bucket = ""
        this.poolRegion = ""
        this.lat = 0.0
        this.lng = 0.0
        this.poolId = ""
        this.folder = ""
        this.logBucket = ""
        this.logBucketRegion = ""
        this.token = null
        return this
    }

    /**
     * `lat`, `lng` and `token` are not checked; every listed string must be non-null and
     * non-empty.
     */
    fun isValid(): Boolean {
        return !bucketRegion.isNullOrEmpty() &&
                !bucketName.isNullOrEmpty() &&
                !bucket.isNullOrEmpty() &&
                !poolRegion.isNullOrEmpty() &&
                !poolId.isNullOrEmpty() &&
                !folder.isNullOrEmpty() &&
                !logBucket.isNullOrEmpty() &&
                !logBucketRegion.isNullOrEmpty()
    }
}
