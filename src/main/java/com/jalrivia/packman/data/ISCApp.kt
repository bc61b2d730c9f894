/*
 * Models the application manifest that AppPack.toISCApp fills and ISCApp.toExport copies field by
 * field into ExportApp. The defaults describe a compiled x86_64 app with three preset platform
 * dependencies, and its service list is supplied by the caller.
 */
package com.jalrivia.packman.data

infix fun String.ver(v: String) = AppDependency(this, v)

data class ISCApp @JvmOverloads constructor(
    val packer: String = "packer2.0",
    var type: Int = 3,
    var secondType: Int = 2,
    val manifestVersion: String = "2.0.0",
    var buildEnv: String = "",
    /**
     * X86平台为：x86_64
     * arm64平台为：aarch64
     */
    var arch: String = "x86_64",
    /**
     * 编译方式。可选值：compile-已编译；interpret-解释型
     */
    val compileType: String = "compile",
    /**
     * 应用编码，实际打包码
     */
    var packCode: String = "",
    /**
     * 应用类型
     */
    var packageType: String = ServiceTypeBackend,
    /**
     * 应用名称
     */
    var appName: String = "",
    /**
     * 应用标识
     */
    var appCode: String = "",
    /**
     * 应用描述
     */
    var appDescription: String = "",
    /**
     * 应用版本
     */
    var appVersion: String = "1.0.0",
    /**
     * 签名key
     */
    var signKey: String = "",
    /**
     * 应用是否默认入菜单(1) 还是默认不入菜单(0)
     */
    var inMenu: Int = 1,
    val appDependencies: List<AppDependency> = listOf(
        "isc-redis" ver "7.0.5.0",
        "isc-mysql" ver "5.7.28.0",
        "kernel-lite" ver "8.4.1.0.R",
    ),
    val osDependencies: List<String> = listOf("4.0.3"),
    val appCompatibleVersions: List<String> = listOf("0.0.0.0"),
    var appVersionTrait: String = "",
    /**
     * 应用服务列表
     */
    val appServices: MutableList<ISCAppService> = arrayListOf(),
    /**
     * 应用交互Logo
     */
    var uiLogo: String = "",
    var signature: String = "",
    var outputPath: String = "",
)
