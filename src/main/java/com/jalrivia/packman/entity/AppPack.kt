package com.jalrivia.packman.entity

import com.jalrivia.packman.data.AppDependency
import com.jalrivia.packman.data.ver

/**
 *
 * json.Context{
 *   type: 应用类型，1 bundle，2 nonBundle,3 NginxBundle，默认3,
 *   secondType: 应用二级类型，1 k8s,2 compose, 默认2,
 *   arch: 应用适用的系统架构
 *   appName: 应用名称,
 *   appCode: 应用编码,
 *   appDescription: 应用描述信息描述,
 *   appVersion: 应用版本,
 *   signKeyPath: 签名密钥地址,
 *   inMenu: 应用是否显示菜单,
 *   appDependencies: 应用依赖列表,
 *   appCompatibleVersions: 应用兼容的版本,
 *   appVersionTrait: 应用版本特征,
 *   appServices: 应用提供的服务,
 *   uiLogoPath: 应用ui Logo地址,
 *   signature: 应用签名,
 *   osDependencies: 操作系统依赖,
 *   outputPath:应用制包输出目录
 * }
 */
data class AppPack @JvmOverloads constructor(
    /**
     * 应用类型，1 bundle，2 nonBundle，3 NginxBundle，默认值 3
     */
    var type: Int = 3,

    /**
     * 应用二级类型，1 k8s,2 compose，默认值 2
     */
    var secondType: Int = 2,

    /**
     * 应用适用架构
     */
    var arch: String = "x86_64",

    /**
     * 应用名称
     */
    var appName: String = "",

    /**
     * 应用代码
     */
    var appCode: String = "",

    /**
     * 应用描述
     */
    var appDescription: String = "",

    /**
     * 应用代码版本
     */
    var appVersion: String = "1.0.0.0.0",

    /**
     * 应用签名秘钥地址
     */
    var signKeyPath: String = "",

    /**
     * 应用包是否显示，默认是显示
     */
    var inMenu: Int = 1,

    /**
     * 应用依赖列表
     */
    var appDependencies: MutableList<AppDependency> = mutableListOf(
        "isc-redis" ver "7.0.5.0",
        "isc-mysql" ver "5.7.28.0",
        "kernel-lite" ver "8.4.1.0.R",
    ),

    var osDependencies: MutableList<String> = mutableListOf("4.0.3"),

    /**
     * 应用兼容的版本
     */
    var appCompatibleVersions: MutableList<String> = mutableListOf("0.0.0.0"),

    /**
     * 应用版本特性
     */
    var appVersionTrait: String = "",

    /**
     * 应用提供的服务
     */
    val appServices: MutableList<AppServicePack> = mutableListOf(),

    /**
     * 应用ui logo图标地址
     */
    var uiLogoPath: String = "",

    /**
     * 应用签名内容
     */
    var signature: String = "",

    var outputPath: String = ""
)
