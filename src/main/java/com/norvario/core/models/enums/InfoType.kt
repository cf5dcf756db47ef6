package com.norvario.core.models.enums

/** Section of the emergency info list an InfoItem belongs to. */
enum class InfoType { FAMILY, MEDICAL, INSURANCE, LOCATIONS, OUT_OF_TOWN, IMPORTANT_NUMBERS }
