package com.jalrivia.packman.data

/**
 * Builds a dependency pair in infix form, for example "base" ver "v1.0.0".
 */
infix fun String.ver(v: String) = AppDependency(this, v)
