/*
 * Turns a possibly null value into display text, so null never appears as the word "null".
 */
package com.raltario.Salam

/**
 * A null value gives an empty string; anything else gives its toString().
 */
fun formatAge(obj: Any?): String {
    return obj?.toString() ?: ""
}
