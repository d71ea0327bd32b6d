/*
 * Immutable pair of username and phone with data-class value equality.
 */
package com.example.SAT_SEN.model

data class LoginRequest(
    val username: String,
    val phone: String
)
