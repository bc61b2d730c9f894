package com.jalrivia.packman.entity

/**
 * 配置校验配置
 */
data class ValidateConfig @JvmOverloads constructor(
    var appCodeFormat: Boolean =true,
    var appVersionFormat: Boolean =true,
    var systemAppCodeDup: Boolean =false
)
