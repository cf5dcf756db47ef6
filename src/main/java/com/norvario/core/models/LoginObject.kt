package com.norvario.core.models

import java.io.Serializable

/** Manifest `login` section: the auth type and what the login screen shows. */
data class LoginObject(
    val authType: String?,
    val pinID: String?,
    val emptySearchPlaceholderText: String?,
    /** All-in-one public screen: the start button, the search field's title and the login button */
    val placeholderText: String?,
    val searchTitle: String?,
    val loginPlaceholderText: String?,
    val logoUrl: String?,
    val title: String?,
    val subtitle: String?,
    val usernamePlaceholder: String?,
    val passwordPlaceholder: String?,
    val registerButton: LoginButton?,
    val forgotPasswordButton: LoginButton?,
    val footer: LoginFooter?,
    private val dropdownItems: List<DropdownObject>?,
    val showDeleteAccount: Boolean?,
    val deleteAccountFeature: String?
) : Serializable {
    /** Called as a method; a dropdown login without items gets an empty list. */
    fun getDropdownItems(): List<DropdownObject> = dropdownItems ?: listOf()

    /** `action` is a feature key. */
    data class LoginButton(val buttonText: String?, val action: String?) : Serializable

    /** `footerImageAction` and `buttons` are feature keys. */
    data class LoginFooter(val footerImage: String?, val footerImageAction: String?, val buttons: List<String>?) : Serializable
}
