package com.jalrivia.packman.data

/**
 * 导出后端
 */
data class ExportBackendService(
    val type: String = ServiceTypeBackend,
    var code: String = "",                  // 服务编码
    var version: String = "v1.0.0",         // 服务版本号
    var srcPath: String = "",              // 源码路径
    var jarPath: String = "",               // 可执行jar包路径
    var cmPath: String = "",            // 配置文件路径
    var sqlPath: String = "",            // sql脚本文件路径
    var serviceId: String = "",                        // 微服务id
    val ports: MutableList<Int> = mutableListOf(),                              // 服务端口列表
    var imageTemplate: String = "",         // 镜像模板
    var serviceName: String = "",           // 服务名称
    var servicePath: String = "",       // 服务请求基础路径
    var serviceUrl: String = "",        // 服务地址，http://localhost:8080
    var excludeUrl: String = "",        // 排除路径，使用逗号分隔
    var specialUrl: String = "",        // 特殊路径，使用逗号分隔
    var protocol: String = "http",      // 协议，默认是http
    var requestMem: String = "256M",    // 默认请求内存256M，数字+单位组成
    var limitMem: String = "2G",        // 默认限制内存2G，数字+单位组成
    val dbName: MutableList<String> = mutableListOf(),                          // 服务连接的数据库名称
    var dbServer: Int = 0,                      // 该后端使用的数据库服务序号，0-n
    var extraInstall: String = ""       // extra_install folder path
) : ExportService
