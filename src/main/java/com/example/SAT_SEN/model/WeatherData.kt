/*
 * Gson maps JSON keys that have Spanish names, spaces and accents onto these fields through
 * SerializedName; every field is nullable, so an absent key leaves that field null.
 */
package com.example.SAT_SEN.model

import com.google.gson.annotations.SerializedName

data class WeatherData(
    @SerializedName("Fecha") val fecha: String?,
    @SerializedName("Hora de emisión") val horaDeEmision: String?,
    @SerializedName("Descripción") val descripcion: String?,
    @SerializedName("Zona de cobertura") val zonaDeCobertura: String?,
    @SerializedName("Departamentos afectados") val departamentosAfectados: String?,
    @SerializedName("Fenómeno esperado") val fenomenoEsperado: String?
)
