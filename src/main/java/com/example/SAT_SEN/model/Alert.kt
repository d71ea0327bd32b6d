package com.example.SAT_SEN.model

// Clase de datos para representar un aviso
data class Alert(
    val fecha: String,
    val horaDeEmision: String,
    val descripcion: String,
    val descripcionAdicional: String,
    val zonaCobertura: String,
    val departamentosAfectados: List<String> // Se almacena como una lista de departamentos
)
