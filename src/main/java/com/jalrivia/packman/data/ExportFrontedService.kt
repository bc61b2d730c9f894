/*
 * Holds a front-end service entry for the exported manifest, built from ISCAppService by
 * toFrontedExport; type defaults to FRONTED.
 */
package com.jalrivia.packman.data

data class ExportFrontedService(
    /**
     * 服务类型，可选项 BACKEND：后端，FRONTED：前端
     */
    val type: String = ServiceTypeFronted,
    /**
     * 唯一标识
     */
    var code: String = "",
    /**
     * 服务版本
     */
    var version: String = "v1.0.0",
    /**
     * 资源路径
     */
    var srcPath: String = "",
    /**
     * 服务标识
     */
    var serviceId: String = "",
) : ExportService
