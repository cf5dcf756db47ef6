package com.norvario.core.features.weather

/** MS is metres per second. */
enum class SpeedUnits { MPH, KMH, MS }
