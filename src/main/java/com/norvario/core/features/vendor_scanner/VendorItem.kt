/*
 * Serializable record of a vendor's contact details that can turn itself into one comma-separated
 * row.
 */
package com.norvario.core.features.vendor_scanner

import java.io.Serializable

class VendorItem : Serializable {
    var name: String = ""
    var header: Boolean = false
    var title: String? = null
    var address: String? = null
    var phone: String? = null
    var email: String? = null
    var notes: String? = null
    var imageFilePath: String? = null

    constructor()

    constructor(nameIn: String, isHeader: Boolean) {
        name = nameIn
        header = isHeader
    }

    /**
     * Writes name, title, address, phone, email and notes in that order, each followed by a comma,
     * and skips null fields without leaving an empty column. For example, name "A,B" becomes
     * "\"A,B\"," because of its comma. The header flag and image path are never written.
     */
    fun toStringCSV(): String {
        var str = ""
        listOf(name, title, address, phone, email, notes).forEach { element ->
            element?.let {
                var newElement = it.replace("\n", "\n\n")
                if (newElement.contains(",") || newElement.contains("\n")) {
                    newElement = "\"${newElement.replace("\"", "\"\"")}\""
                }
                str += "$newElement,"
            }
        }
        return str
    }
}
