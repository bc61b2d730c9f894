package com.jalrivia.packman.data

/**
 *
 * <pre>
 *  @Description : 微服务配置
 * </pre>
 */
data class ISCAppService @JvmOverloads constructor(
    val type: String = ServiceTypeBackend,
    var code: String = "",
    var version: String = "v1.0.0",
    var srcPath: String = "",
    var jarPath: String = "",
    var cmPath: String = "",
    var sqlPath: String = "",
    var serviceId: String = "",
    val ports: MutableList<Int> = arrayListOf(),
    var imageTemplate: String = "",
    var serviceName: String = "",
    var servicePath: String = "",
    var serviceUrl: String = "",
    var excludeUrl: String = "",
    var specialUrl: String = "",
    var protocol: String = "http",
    var requestMem: String = "256M",
    var limitMem: String = "2G",
    val dbName: MutableList<String> = arrayListOf(),
    var dbServer: Int = 0,
    var extraInstall: String = ""
)
