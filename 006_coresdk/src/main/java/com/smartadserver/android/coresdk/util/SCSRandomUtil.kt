package com.smartadserver.android.coresdk.util

import kotlin.jvm.JvmStatic
import kotlin.random.Random

/**
 * Object containing utility methods to generate random values.
 */
object SCSRandomUtil {

    /**
     * Random 8 digits number for VAST cachebusting.
     *
     * @return An integer included in [10^7 ; (10^8 - 1)].
     */
    @JvmStatic
    fun randomVastCacheBustingInt(): Int {
        // The upper bound is exclusive, so results run from 10000000 to 99999999, always eight
        // digits.
        return Random.nextInt(10_000_000, 100_000_000)
    }
}
