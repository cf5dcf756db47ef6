package com.norvario.core.models

import java.io.Serializable

/** Header bar (foobar) settings; NavBarBuilder also fills one by hand. */
data class FoobarObject(
    var numLines: String? = null,
    var centerIcon: String? = null,
    var leftIcon: String? = null,
    var rightIcon: String? = null,
    var topLineText: String? = null,
    var topLineTextColor: String? = null,
    var topLineTextAlignment: String? = null,
    var topLineFont: String? = null,
    var bottomLineText: String? = null,
    var bottomLineTextColor: String? = null,
    var bottomLineTextAlignment: String? = null,
    var bottomLineFont: String? = null,
    var backgroundColor: String? = null,
    var alpha: String? = null
) : Serializable
