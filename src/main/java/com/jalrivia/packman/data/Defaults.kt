/*
 * Compile-time string constants naming a base image for each of Java, Go, Python and Node.
 */
package com.jalrivia.packman.data

const val baseImageJava = "javaBaseImage"

const val baseImageGo = "goBaseImage"

const val baseImagePython = "pythonImage"

const val baseNodeImage = "nodeImage"
