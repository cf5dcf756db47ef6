package com.norvario.core.features.all_in_one

/** Answer of the all-in-one list service: `{"results": {"allInOne": [...]}}`. */
data class AllInOneResponse(val results: Results) {
    data class Results(val allInOne: List<Department>)

    data class Department(
        val title: String,
        val subtitle: String,
        val id: String,
        val image: String?,
        val lat: Double,
        val long: Double
    )
}
