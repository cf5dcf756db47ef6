/*
 * Lists the length units offered in the weather settings.
 */
package com.norvario.core.features.weather

enum class LengthUnits { MILES, KILOMETERS }
