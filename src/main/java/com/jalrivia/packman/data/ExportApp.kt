/*
 * Holds the settings for one export as a single value object; every field has a constructor
 * default, so callers pass only what differs. The var fields can be changed after construction,
 * while the val fields stay fixed unless replaced through the generated copy.
 */
package com.jalrivia.packman.data

/**
 * Default expressions, including the three lists, are evaluated again on each constructor call
 * that omits them. Each default dependency entry is built from a name and a version joined by the
 * infix ver.
 */
data class ExportApp(
        val packer: String = "packer2.0",
        var type: Int = 3,
        var secondType: Int = 3,
        val manifestVersion: String = "2.0.0",
        var buildEnv: String = "",
        var arch: String = "x86_64",
        val compileType: String = "compile",
        var packCode: String = "",
        var packageType: String = ServiceTypeBackend,
        var appName: String = "",
        var appCode: String = "",
        var appDescription: String = "",
        var appVersion: String = "1.0.0",
        var signKey: String = "",
        var inMenu: Int = 1,
        val appDependencies: List<AppDependency> = listOf("isc-redis" ver "7.0.5.0", "isc-mysql" ver "5.7.28.0", "kernel-lite" ver "8.4.1.0.R"),
        val osDependencies: List<String> = listOf("4.0.3"),
        val appCompatibleVersions: List<String> = listOf("0.0.0.0"),
        var appVersionTrait: String = "",
        val appServices: List<Any> = mutableListOf(),
        var uiLogo: String = "",
        var signature: String = "",
        var outputPath: String = ""
)
