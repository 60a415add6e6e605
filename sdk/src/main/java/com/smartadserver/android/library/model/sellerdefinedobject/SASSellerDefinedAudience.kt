package com.smartadserver.android.library.model.sellerdefinedobject

/**
 * A Specialized version of [SASSellerDefinedObject] dedicated to audiences
 *
 */
class SASSellerDefinedAudience(
        id: String?,
        name: String?,
        segments: List<SASSellerDefinedObject.Segment>?
) : SASSellerDefinedObject(id, name, segments)
