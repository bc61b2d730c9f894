package com.jalrivia.packman.entity

import com.jalrivia.packman.data.ServiceTypeBackend

/**
 * 应用的配置信息
 */
data class AppServicePack @JvmOverloads constructor(
    // 应用类型
    var type: String = ServiceTypeBackend,
    // 版本号
    var version: String = "v1.0.0",
    // 源码包路径
    var srcPath: String = "",
    // 应用的配置路径
    var cmPath: String = "",
    // 应用的初始 sql 建表文件
    var sqlPath: String = "",
    // 端口列表
    val ports: MutableList<Int> = ArrayList(),
    // 镜像模板
    var imageTemplate: String = "",
    // 应用服务路由
    var servicePath: String = "",

    // 业务前台地址
    var serviceUrl: String = "",

    // 扫描排除路径
    var excludeUrl: String = "",

    // 扫描特殊处理路径
    var specialUrl: String = "",

    // 应用的访问协议，默认 http
    var protocol: String = "http",

    // 默认请求 256M
    var requestMem: String = "256M",

    // 默认最大 2G
    var limitMem: String = "2G",

    // 应用依赖的数据库名
    val dbName: MutableList<String> = ArrayList(),

    // 应用依赖的 Mysql server 索引，默认为 0
    var dbServer: Int = 0,

    // 额外需要安装的文件路径
    var extraInstallPath: String = "",
)
