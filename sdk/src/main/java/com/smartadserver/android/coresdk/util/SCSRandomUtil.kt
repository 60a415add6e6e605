package com.smartadserver.android.coresdk.util

import kotlin.random.Random

/**
 * This class provides methods to generate random numbers.
 */
object SCSRandomUtil {

	/**
	 * Generates a random number of 8 digits.
	 * This is used as a cache buster for VAST calls.
	 */
	@JvmStatic
	fun randomVastCacheBustingInt(): Int = Random.Default.nextInt(10000000, 100000000)

}
