/*
 * Immutable pair of phone and city with data-class value equality.
 */
package com.example.SAT_SEN.model

data class RegistrationRequest(
    val phone: String,
    val city: String
)
