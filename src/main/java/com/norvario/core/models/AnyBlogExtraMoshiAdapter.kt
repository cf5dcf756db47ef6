/*
 * Converts loosely typed JSON values, which Moshi hands over as maps, lists and strings, into
 * BlogExtra and FeatureObject models. Both @FromJson entry points accept Any? and return null for
 * anything that is not a map instead of failing. Blog buttons and standalone actions share
 * mapToFeatureObject, which copies only string-typed keys onto a fresh FeatureObject, with later
 * keys overriding earlier ones. Nested detail buttons go through mapToDetailButton.
 */
package com.norvario.core.models

import com.squareup.moshi.FromJson

class AnyBlogExtraMoshiAdapter {

    @FromJson fun extraFromJson(extra: Any?): BlogExtra? {
        // A non-map value, for example a JSON string or null, produces a null BlogExtra.
        return if (extra is Map<*, *>) {

            val link = extra["link"] as String?
            val featureID = extra["featureID"] as String?

            val buttons = arrayListOf<BlogButton>()

            (extra["buttons"] as ArrayList<Map<String, Any>>?)?.forEach {

                // Each button entry must carry an action map and all three string fields, because
                // these casts are non-null and throw otherwise.
                val action = it["action"] as Map<*, *>
                val featureObject = mapToFeatureObject(action)
                val buttonBackgroundColor = it["buttonBackgroundColor"] as String
                val buttonTextColor = it["buttonTextColor"] as String
                val buttonTitle = it["buttonTitle"] as String

                buttons.add(
                        BlogButton(
                                buttonBackgroundColor,
                                buttonTextColor,
                                buttonTitle,
                                featureObject)
                )
            }

            // When "buttons" is absent, the BlogExtra still gets an empty list, not null.
            BlogExtra(link, featureID, buttons)
        } else {
            null
        }
    }

    /**
     * Lets Moshi build a FeatureObject directly from an action map wherever one appears in the
     * JSON.
     */
    @FromJson fun featureObjectFromJson(action: Any?): FeatureObject? {

        return if (action is Map<*, *>) {

            mapToFeatureObject(action)

        } else {
            null
        }

    }

    /**
     * Keys whose values are missing or of another type are skipped, so those FeatureObject
     * properties keep their defaults.
     */
    private fun mapToFeatureObject(action: Map<*, *>): FeatureObject {

        val featureObject = FeatureObject()


        if (action["detailButton"] is Map<*, *>) {
            featureObject.detailButton = mapToDetailButton(action["detailButton"] as Map<*, *>)
        }

        if (action["buttonTitle"] is String) {
            featureObject.title = action["buttonTitle"] as String
        }

        if (action["action"] is String) {
            featureObject.url = action["action"] as String
        }

        if (action["buttonTextColor"] is String) {
            featureObject.textHex = action["buttonTextColor"] as String
        }

        if (action["buttonBackgroundColor"] is String) {
            featureObject.backgroundHex = action["buttonBackgroundColor"] as String
        }


        // When both "buttonTitle" and "title" are strings, "title" wins because it is assigned
        // later.
        if (action["title"] is String) {
            featureObject.title = action["title"] as String
        }

        if (action["type"] is String) {
            featureObject.type = action["type"] as String
        }

        if (action["subtypes"] is ArrayList<*>) {
            featureObject.subtypes = action["subtypes"] as ArrayList<String>
        }

        if (action["url"] is String) {
            // When both "action" and "url" are strings, "url" overrides the value set from
            // "action".
            featureObject.url = action["url"] as String
        }

        if (action["image"] is String) {
            featureObject.image = action["image"] as String
        }

        if (action["imageURL"] is String) {
            featureObject.imageURL = action["imageURL"] as String
        }

        if (action["formAutofillFieldID"] is String) {
            featureObject.formAutofillFieldID = action["formAutofillFieldID"] as String
        }

        if (action["formAnalyticsID"] is String) {
            featureObject.formAnalyticsID = action["formAnalyticsID"] as String
        }

        if (action["formDetailID"] is String) {
            featureObject.formDetailID = action["formDetailID"] as String
        }

        if (action["analyticsName"] is String) {
            featureObject.analyticsName = action["analyticsName"] as String
        }

        if (action["pinID"] is String) {
            featureObject.pinID = action["pinID"] as String
        }

        if (action["popupID"] is String) {
            featureObject.popupID = action["popupID"] as String
        }

        // "submenuID" serves only as a fallback: it fills analyticsName only when no
        // "analyticsName" string set it.
        if (featureObject.analyticsName == null && action["submenuID"] is String) {
            featureObject.analyticsName = action["submenuID"] as String
        }

        // The url fallback applies only while url still equals an empty string; a null url does
        // not match this check.
        if (featureObject.url == "" && action["submenuID"] is String) {
            featureObject.url = action["submenuID"] as String
        }
        return featureObject
    }

    /**
     * Copies the four string fields of a detail button map; any field that is absent or not a
     * string keeps its DetailButton default.
     */
    private fun mapToDetailButton(map: Map<*, *>): DetailButton {
        val button = DetailButton()

        if (map["buttonTitle"] is String) {
            button.buttonTitle = map["buttonTitle"] as String
        }

        if (map["action"] is String) {
            button.action = map["action"] as String
        }

        if (map["buttonTextColor"] is String) {
            button.buttonTextColor = map["buttonTextColor"] as String
        }

        if (map["buttonBackgroundColor"] is String) {
            button.buttonBackgroundColor = map["buttonBackgroundColor"] as String
        }

        return button
    }
}
