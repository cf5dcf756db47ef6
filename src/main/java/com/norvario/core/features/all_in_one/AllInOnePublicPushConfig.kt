package com.norvario.core.features.all_in_one

import java.io.Serializable

/** The push channel of a department and whether the user registered for it (cached). */
data class AllInOnePublicPushConfig(
    val departmentID: String,
    var pushChannelName: String,
    var isRegistered: Boolean
) : Serializable
