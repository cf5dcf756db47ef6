package com.norvario.core.models

/** One row of the intro permission list: a feature type, the permissions it needs and its features. */
class FeaturePermissionModel {
    var type: String? = null
    var title: String? = null
    var permissions: String? = null
    var description: String? = null
    var features: String? = null
}
