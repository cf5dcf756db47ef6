package com.norvario.core.models

import com.norvario.core.models.enums.InfoType
import java.io.Serializable

/** An emergency-info entry (or, with header = true, a section title row). */
data class InfoItem(
    var title: String? = null,
    var header: Boolean = false,
    var itemType: InfoType = InfoType.FAMILY,
    var image: InfoImage? = null,
    var type: String? = null,
    var birthday: String? = null,
    var address: String? = null,
    var phone: String? = null,
    var homePhone: String? = null,
    var medInfo: String? = null,
    var description: String? = null,
    var policyNo: String? = null
) : Serializable {
    /** A picture stored on the device. */
    data class InfoImage(val filePath: String?) : Serializable
}
