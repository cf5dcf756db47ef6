/*
 * Keeps the user's emergency info as six lists of InfoItem, one per section, filled and trimmed
 * through paired add and remove methods. Each list is a Vector, so a single add or remove is
 * synchronized on its list, but a series of calls is not atomic.
 */
package com.norvario.core.models

import java.io.Serializable
import java.util.Vector

/** The user's emergency info, one list per InfoType; cached as a whole. */
class MyInfoData : Serializable {
    /**
     * The lists are val and exposed directly, so callers can also change them without going
     * through the null filtering below.
     */
    val familyItems = Vector<InfoItem>()
    val medicalItems = Vector<InfoItem>()
    val insuranceItems = Vector<InfoItem>()
    val outOfTownItems = Vector<InfoItem>()
    val locationItems = Vector<InfoItem>()
    val importantNoItems = Vector<InfoItem>()

    /**
     * True only when all six lists are empty at once.
     */
    fun isEmpty() = familyItems.isEmpty() && medicalItems.isEmpty() && insuranceItems.isEmpty() &&
            outOfTownItems.isEmpty() && locationItems.isEmpty() && importantNoItems.isEmpty()

    /**
     * A null item is dropped, and a duplicate is added again.
     */
    fun addFamilyItem(item: InfoItem?) { item?.let { familyItems.add(it) } }
    fun addMedicalItem(item: InfoItem?) { item?.let { medicalItems.add(it) } }
    fun addInsuranceItem(item: InfoItem?) { item?.let { insuranceItems.add(it) } }
    fun addOutOfTownItem(item: InfoItem?) { item?.let { outOfTownItems.add(it) } }
    fun addLocationItem(item: InfoItem?) { item?.let { locationItems.add(it) } }
    fun addImportantNoItem(item: InfoItem?) { item?.let { importantNoItems.add(it) } }
    /**
     * Removes only the first element equal to item by equals. An absent item changes nothing, and
     * so does null, since the add methods never store it.
     */
    fun removeFamilyItem(item: InfoItem?) { familyItems.remove(item) }
    fun removeMedicalItem(item: InfoItem?) { medicalItems.remove(item) }
    fun removeInsuranceItem(item: InfoItem?) { insuranceItems.remove(item) }
    fun removeOutOfTownItem(item: InfoItem?) { outOfTownItems.remove(item) }
    fun removeLocationItem(item: InfoItem?) { locationItems.remove(item) }
    fun removeImportantNoItem(item: InfoItem?) { importantNoItems.remove(item) }
}
