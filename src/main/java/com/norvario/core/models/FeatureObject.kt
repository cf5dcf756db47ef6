/*
 * Holds one feature's configuration as read from JSON with Moshi, mapping each key named in @Json
 * onto a mutable property. Every property has a default, so keys absent from the JSON keep that
 * default: null for all of them except onReturn, which starts false. Implementing Serializable
 * lets an instance go through Java serialization as a whole.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class FeatureObject(

	@Json(name = "adsFeed")
	var adsFeed: String? = null,

	@Json(name = "agencyID")
	var agencyID: String? = null,

	@Json(name = "analyticsName")
	var analyticsName: String? = null,

	@Json(name = "androidURL")
	var androidURL: String? = null,

	@Json(name = "appID")
	var appID: String? = null,

	@Json(name = "backgroundHex")
	var backgroundHex: String? = null,

	@Json(name = "buttonAlpha")
	var buttonAlpha: String? = null,

	@Json(name  = "cc")
	var cc: List<String>? = null,

	@Json(name = "detailButton")
	var detailButton: DetailButton? = null,

	@Json(name = "emptyDataTitle")
	var emptyDataTitle: String? = null,

	@Json(name = "emailBCC")
	var emailBCC: List<String>? = null,

	@Json(name = "formAnalyticsID")
	var formAnalyticsID: String? = null,

	@Json(name = "formAutofillFieldID")
	var formAutofillFieldID: String? = null,

	@Json(name = "formDetailID")
	var formDetailID: String? = null,

	@Json(name = "fullImage")
	var fullImage: String? = null,

	@Json(name = "iconHex")
	var iconHex: String? = null,

	@Json(name = "image")
	var image: String? = null,

	@Json(name = "imageURL")
	var imageURL: String? = null,

	@Json(name = "message")
	var message: String? = null,

	@Json(name = "pinID")
	var pinID: String? = null,

	@Json(name = "popupID")
	var popupID: String? = null,

	@Json(name = "rememberPin")
	var rememberPin: Boolean? = null,

	var onReturn: Boolean = false,

	@Json(name = "signupURL")
	var signupURL: String? = null,

	@Json(name = "submenuID")
	var submenuID: String? = null,

	@Json(name = "subtypes")
	var subtypes: List<String>? = null,

	@Json(name = "subject")
	var subject: String? = null,

	@Json(name = "textHex")
	var textHex: String? = null,

	@Json(name = "title")
	var title: String? = null,

	@Json(name = "type")
	var type: String? = null,

	@Json(name = "url")
	var url: String? = null

) : Serializable
