package com.norvario.core.models

import java.io.Serializable

/** A downloaded submenu with the features it may add to the manifest's. */
data class SubmenuTemplate(val submenu: SubmenuObject, val features: Map<String, FeatureObject>?) : Serializable
