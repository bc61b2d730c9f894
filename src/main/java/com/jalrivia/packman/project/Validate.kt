/*
 * Checks a packaging configuration before output is written. checkAppValues runs every field rule
 * against an ISCApp and collects all messages, rather than stopping at the first failure.
 * checkOutputPath requires the target to be a new or empty directory. Both return a success flag
 * paired with the error text.
 */
package com.jalrivia.packman.project

import com.google.gson.Gson
import com.jalrivia.packman.data.ISCApp
import java.io.File

object Validate {

    // Built-in OS application codes, loaded from the bundled /code.json resource
    private val systemApps: Map<String, String>

    init {
        val json = this::class.java.getResourceAsStream("/code.json")?.use { it.readBytes() }?.toString(Charsets.UTF_8) ?: ""
        systemApps = Gson().fromJson(json, Map::class.java) as Map<String, String>
    }

    /**
     * No check returns early, so one call reports every problem, and succ stays true only when the
     * list is empty.
     */
    fun checkAppValues(app: ISCApp): Pair<Boolean, List<String>> {
        val errList = mutableListOf<String>()
        var succ = true

        if (app.appCode.trim() == "") {
            errList.add("应用Code 不能为空")
            succ = false
        }
        // The whole trimmed string must match lowercase dot-separated segments that don't start or
        // end with a hyphen: "my-app.v2" passes, while "My-App" and "app-" fail. An empty code
        // also fails here, giving two messages.
        if (!"^[a-z0-9]([-a-z0-9]*[a-z0-9])?(\\.[a-z0-9]([-a-z0-9]*[a-z0-9])?)*".toRegex().matches(app.appCode.trim())) {
            errList.add("应用Code 格式错误，只能包含字母数字和中划线")
            succ = false
        }
        // This compares the trimmed code with the values of the bundled map, not its keys.
        if (systemApps.containsValue(app.appCode.trim())) {
            errList.add("应用Code 不能与 OS 内置的应用Code 相同")
            succ = false
        }
        if (app.appName.trim() == "") {
            errList.add("应用名称不能为空")
            succ = false
        }
        if (app.appVersion.trim() == "") {
            errList.add("应用版本号不能为空")
            succ = false
        }
        if (!"^(?:\\d{1,3}\\.){2}\\d{1,5}\\.\\d{1,16}(?:\\.[a-zA-Z\\d]{1,36})?".toRegex().matches(app.appVersion.trim())) {
            errList.add("应用版本号格式错误")
            succ = false
        }
        if (app.appServices.isEmpty()) {
            errList.add("没有添加任何一个服务")
            succ = false
        }
        if (app.uiLogo.trim() == "") {
            errList.add("没有上传应用图标")
            succ = false
        }
        if (app.outputPath.trim() == "") {
            errList.add("没有配置打包的输出目录")
            succ = false
        }

        return succ to errList
    }

    fun checkOutputPath(path: String): Pair<Boolean, String> {
        val f = File(path)
        if (!f.exists()) {
            if (!f.mkdirs()) {
                return false to "无法创建输出目录"
            }
            // A directory created just now is empty, so it is accepted at once.
            return true to ""
        }

        if (f.exists() && f.isFile) {
            return false to "输出目标是一个文件，请先删除它"
        } else if (f.exists() && f.isDirectory) {
            // If list() returns null, the comparison with true is false and the directory is
            // accepted.
            if (f.list()?.isNotEmpty() == true) {
                return false to "目标目录内包含文件，请先删除目录内的文件然后重试"
            }
        }

        return true to ""
    }
}
