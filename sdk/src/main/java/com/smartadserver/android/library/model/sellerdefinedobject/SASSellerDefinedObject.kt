package com.smartadserver.android.library.model.sellerdefinedobject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Custom data bucket used to define audiences/buyers and content to target brands.
 *
 * @property [id] A unique identifier for this object
 * @property [name] A name for this object
 * @property [segments] Holds multiple segment attribute/values for a target bucket (e.g.: age, height, color, style,etc.)
 */
sealed class SASSellerDefinedObject(
    val id: String?,
    val name: String?,
    val segments: List<Segment>?
) {

    /*
     * Simple segment class meant for creating Seller-defined segment attributes and values
     */
    data class Segment(
        val id: String?,
        val name: String?,
        val value: String?
    ) {
        /**
         * Blank fields are left out rather than written as empty strings.
         */
        fun toJSONObject(): JSONObject? {
            // A segment with nothing to send yields null, so the parent skips it instead of adding
            // an empty object.
            if (id.isNullOrBlank() && name.isNullOrBlank() && value.isNullOrBlank()) {
                return null
            } else {
                try {
                    val json = JSONObject()
                    if (!id.isNullOrBlank()) {
                        json.put("id", id)
                    }
                    if (!name.isNullOrBlank()) {
                        json.put("name", name)
                    }
                    if (!value.isNullOrBlank()) {
                        json.put("value", value)
                    }
                    return json
                } catch (e: JSONException) {
                    // A failed put yields null, the same result as an empty segment.
                    return null
                }
            }
        }
    }

    fun toJSONObject(): JSONObject? {
        // The object is dropped only when id and name are blank and the segment list is null or
        // empty. Non-empty segments that are all blank do not trigger this.
        if (id.isNullOrBlank() && name.isNullOrBlank() && segments.isNullOrEmpty()) {
            return null
        } else {
            try {
                val json = JSONObject()
                if (!id.isNullOrBlank()) {
                    json.put("id", id)
                }
                if (!name.isNullOrBlank()) {
                    json.put("name", name)
                }
                if (!segments.isNullOrEmpty()) {
                    val segmentsJsonArray = JSONArray()
                    segments.forEach { segment ->
                        segment.toJSONObject()?.let {
                            segmentsJsonArray.put(it)
                        }
                    }
                    // When every segment serialises to null, the "segment" key is omitted but the
                    // object is still returned. With id and name also blank, that result is {}.
                    if (segmentsJsonArray.length() > 0) {
                        json.put("segment", segmentsJsonArray)
                    }
                }
                return json
            } catch (e: JSONException) {
                return null
            }
        }
    }
}
