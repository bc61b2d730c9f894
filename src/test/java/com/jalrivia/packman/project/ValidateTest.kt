/*
 * Checks Validate.checkAppValues, which gathers every problem in an ISCApp into one message list,
 * and checkOutputPath, which accepts only a missing or empty folder and creates a missing one.
 */
package com.jalrivia.packman.project

import com.jalrivia.packman.data.ISCApp
import com.jalrivia.packman.data.ISCAppService
import com.jalrivia.packman.put
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class ValidateTest {

    @Test
    fun checkAppValuesReportsEveryError() {
        // A default ISCApp yields seven messages in this order; an empty appCode fails both the
        // empty and the format check.
        assertEquals(false to listOf(
            "应用Code 不能为空", "应用Code 格式错误，只能包含字母数字和中划线", "应用名称不能为空",
            "应用版本号格式错误", "没有添加任何一个服务", "没有上传应用图标", "没有配置打包的输出目录"
        ), Validate.checkAppValues(ISCApp()))

        // A minimal valid app passes although neither the logo nor outputPath exists, and one
        // default service is enough.
        val app = ISCApp(appCode = "demo", appName = "Demo", appVersion = "1.0.0.1", uiLogo = "logo/demo.png", outputPath = "out")
        app.appServices.add(ISCAppService())
        assertEquals(true to emptyList(), Validate.checkAppValues(app))
        app.appCode = "isc-mysql"
        // The built-in code is refused here without any ValidateConfig, unlike pack, which needs
        // systemAppCodeDup.
        assertEquals(false to listOf("应用Code 不能与 OS 内置的应用Code 相同"), Validate.checkAppValues(app))
    }

    @Test
    fun checkOutputPathWantsAnEmptyFolder(@TempDir dir: File) {
        val missing = File(dir, "a/b")
        // A missing nested path is created and accepted; the second call accepts the now empty
        // folder.
        assertEquals(true to "", Validate.checkOutputPath(missing.path))
        assertTrue(missing.isDirectory)
        assertEquals(true to "", Validate.checkOutputPath(missing.path))
        assertEquals(false to "输出目标是一个文件，请先删除它", Validate.checkOutputPath(dir.put("f").path))
        // dir already holds a/b and the file f, so it is refused.
        assertEquals(false to "目标目录内包含文件，请先删除目录内的文件然后重试", Validate.checkOutputPath(dir.path))
    }
}
