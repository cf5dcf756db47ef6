/*
 * Lists the fields by which departments can be sorted.
 */
package com.norvario.core.features.all_in_one

enum class DepartmentSortType {
    TITLE,
    CITY,
    LOCATION
}
