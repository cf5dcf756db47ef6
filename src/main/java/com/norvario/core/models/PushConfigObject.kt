package com.norvario.core.models

import java.io.Serializable

/** Manifest `pushConfig` section: the push channel of an all-in-one agency's manifest (see CoordinatorActivity.ocvSetup). */
data class PushConfigObject(val pushChannelName: String) : Serializable
