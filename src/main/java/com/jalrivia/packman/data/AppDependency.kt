/*
 * Pairs a dependency code with its version in a mutable value holder.
 */
package com.jalrivia.packman.data

data class AppDependency @JvmOverloads constructor(
        var code: String = "",
        var version: String = ""
)
