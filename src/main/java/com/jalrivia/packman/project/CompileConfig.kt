/*
 * Groups compile settings with defaults; the two lists keep fixed references but have mutable
 * contents, and the other fields are reassignable.
 */
package com.jalrivia.packman.project

data class CompileConfig(
    val param: MutableList<String> = Compile.DEFAULT_COMMAND,
    var workInProjDir: Boolean = true,
    var timeout: Long = 30000L,
    var useExternalCompiler: Boolean = false,
    var externalCompilerPath: String = "",

    val validates: MutableList<Boolean> = mutableListOf(true, true, true)
)
