/*
 * Holds one favourite: its image url, which is the table's key, and its JSON text.
 */
package com.zalravik.wallpapers.database

data class Favorite(
    val url: String,
    val json: String
)
