package com.norvario.core.models

import java.io.Serializable

/** Entry of the manifest `popups` map, shown before a feature that names it by popupID. */
data class PopupObject(val title: String?, val message: String?) : Serializable
