package com.jalrivia.packman.data

/*** app.service.type represents, 服务类型 */
const val ServiceTypeBackend = "BACKEND"
/**
 * The spelling "FRONTED" is the stored value and is compared by exact string match, so changing it
 * breaks matching.
 */
const val ServiceTypeFronted = "FRONTED"

/*** app.service.type represents, app 类型 */
const val AppTypeSystem = 0
/**
 * The values skip 1, 2 and 4, so these are fixed codes rather than a contiguous range.
 */
const val AppTypeUser = 3
const val AppTypeExtern = 5

/*** app.service.type represents, app 类型 */
const val AppSecondTypeInfra = 1    // 基础设施
const val AppSecondTypeCore = 2     // 核心服务
const val AppSecondTypeBusiness = 3 // 业务服务
const val AppSecondTypeStorage = 4  // 微存算
const val AppSecondTypeFronted = 5  // 前端服务
const val AppSecondTypeBasic = 6    // 基础能力

/*** app.service.type represents, app 架构信息 */
const val AppArchitectureX64 = "x86_64"
const val AppArchitectureArm64 = "arm64"
const val AppArchitectureAll = "all"


/*** 数据库实例类型 */
const val DatabaseInstanceTypeSystem = 0    // 数据库实例是系统级共用
/**
 * Tells whether the database instance is shared at system level (0) or private to the app (1).
 */
const val DatabaseInstanceTypeApp = 1       // 数据库实例是 应用私有的

/*** 服务协议类型 */
const val ServiceProtocolTypeHttp = "http"
const val ServiceProtocolTypeWs = "ws"
