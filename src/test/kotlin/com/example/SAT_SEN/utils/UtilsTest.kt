/*
 * Plain JVM tests of normalizeString and of Gson building a WeatherData from the Spanish JSON keys
 * the site uses.
 */
package com.example.SAT_SEN.utils

import com.example.SAT_SEN.model.WeatherData
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsTest {

    @Test
    fun normalizeStringDropsCaseAccentsAndOtherCharacters() {
        assertEquals("neembucu", normalizeString(" Ñeembucú "))
        assertEquals("pte hayes", normalizeString("Pte. Hayes"))
        // The digit is dropped but the space before it stays, leaving a trailing space.
        assertEquals("zona ", normalizeString("Zona 1"))
    }

    @Test
    fun weatherDataReadsTheSiteKeysAndLeavesAbsentOnesNull() {
        val json = """{"Fecha": "17/12/2026", "Hora de emisión": "10:00", "Descripción": "Lluvias",
            "Departamentos afectados": "Central, Cordillera", "Fenómeno esperado": "Tormenta"}"""
        // The fourth field has no key in this JSON, so Gson leaves it null.
        assertEquals(
            WeatherData("17/12/2026", "10:00", "Lluvias", null, "Central, Cordillera", "Tormenta"),
            Gson().fromJson(json, WeatherData::class.java)
        )
    }
}
