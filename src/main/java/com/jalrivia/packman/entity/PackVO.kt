/*
 * Result of a pack request; unknown JSON properties are ignored on deserialization.
 */
package com.jalrivia.packman.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PackVO(
    val succ: Boolean,
    val error: String = "",
    val filePath: String = ""
)
