package com.example.SAT_SEN.utils

import java.util.Locale

// ----------------------------------------------------------------------------------------------------------------------
// FUNCIONES UTILITARIAS GENERALES PARA NORMALIZACIÓN DE TEXTOS
// ----------------------------------------------------------------------------------------------------------------------

// --- Normalización de texto: elimina mayúsculas, acentos y caracteres especiales ---
/**
 * Normaliza una cadena de texto:
 * - Convierte a minúsculas.
 * - Elimina espacios al inicio y final.
 * - Reemplaza vocales acentuadas por su equivalente sin acento.
 * - Elimina cualquier caracter que no sea una letra (a-z) o un espacio.
 *
 * @param input Texto a normalizar.
 * @return Texto normalizado.
 */
fun normalizeString(input: String): String {
    // Lowercasing runs first so the accent sets only need lowercase letters. For example, "
    // Ñeembucú " becomes "neembucu". Trimming runs before removal, so "Zona 1" ends as "zona "
    // with a trailing space.
    return input
        .lowercase(Locale.ROOT)
        .trim()
        .replace("[áàäâ]".toRegex(), "a")
        .replace("[éèëê]".toRegex(), "e")
        .replace("[íìïî]".toRegex(), "i")
        .replace("[óòöô]".toRegex(), "o")
        .replace("[úùüû]".toRegex(), "u")
        .replace("[ñ]".toRegex(), "n")
        .replace("[^a-z ]".toRegex(), "") // solo dejamos letras a-z y espacios
}
