package com.norvario.core.features.weather

/** App appearance chosen in the weather settings (cached). */
enum class AppearanceUnits { LIGHT, DARK, AUTO, SYSTEM }
