/*
 * Lists the temperature units offered in the weather settings.
 */
package com.norvario.core.features.weather

enum class TemperatureUnits { FAHRENHEIT, CELSIUS }
