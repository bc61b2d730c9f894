/*
 * Checks PackmanSDK.pack and asyncPack end to end. Each test writes source files under a JUnit
 * temp folder with put and describes them in an AppPack. It then packs them, reads the resulting
 * .tgz back with tgzEntries and parses its manifest.json with Gson. The synchronous tests list the
 * dot-named folders in the working directory before and after packing, so a staging folder left
 * behind after a success or a refusal fails them.
 */
package com.jalrivia.packman

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalrivia.packman.entity.AppPack
import com.jalrivia.packman.entity.AppServicePack
import com.jalrivia.packman.entity.PackVO
import com.jalrivia.packman.entity.ValidateConfig
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class PackmanSDKTest {

    /**
     * Names in the JVM working directory that start with a dot; `!!` fails the test outright if
     * the folder cannot be listed.
     */
    private fun stagingFolders() = File(System.getProperty("user.dir")).list()!!.filter { it.startsWith(".") }.toSet()

    /**
     * Reads the manifest.json entry of the archive that vo.filePath names and parses its text as a
     * JsonObject.
     */
    private fun manifest(vo: PackVO) = Gson().fromJson(tgzEntries(File(vo.filePath))["manifest.json"], JsonObject::class.java)

    @Test
    fun packStagesEveryPartAndWritesManifest(@TempDir dir: File) {
        // The extra install folder holds both installctl/run.sh and osctl; the refusal test shows
        // that a folder without osctl is rejected.
        val extra = File(dir, "extra").apply { put("installctl/run.sh"); put("osctl") }
        // The version has four dot parts, a form the refusal test accepts while "1.0" is refused;
        // the .jpeg logo should come out as logo/demo.jpg, named after appCode.
        val app = AppPack(
            appName = "Demo", appCode = "demo", appVersion = "1.2.3.4",
            uiLogoPath = dir.put("icon.jpeg").path, signKeyPath = dir.put("key.txt", "KEY").path,
            outputPath = File(dir, "out").path
        )
        app.appServices.add(AppServicePack(type = "FRONTED", srcPath = dir.put("demo-ui/index.html").parent))
        // No type is given, so this service is packed as a backend; the jar's name without .jar
        // ends in -service, and that name becomes its folder, services/order-service.
        app.appServices.add(AppServicePack(
            srcPath = dir.put("order-service.jar").path, cmPath = dir.put("cm.yaml", "port: 1").path,
            sqlPath = dir.put("sql/init.sql").parent, extraInstallPath = extra.path
        ))
        // A backend given as a folder rather than a jar; its package.json is reported as jarPath
        // in the manifest.
        app.appServices.add(AppServicePack(srcPath = dir.put("node-service/package.json").parent))
        val before = stagingFolders()

        val vo = PackmanSDK().pack(app)

        // The archive is named appCode-appVersion.tgz under outputPath, here demo-1.2.3.4.tgz,
        // with an absolute path and an empty error.
        assertEquals(PackVO(true, "", File(dir, "out/demo-1.2.3.4.tgz").absolutePath), vo)
        val entries = tgzEntries(File(vo.filePath))
        // The set must match exactly, and tgzEntries keeps only files. The config map is renamed
        // to application.yml, the key to data/rsa_public_key.pem, and the sql and extra folders
        // keep their inner paths.
        assertEquals(setOf(
            "manifest.json", "logo/demo.jpg", "data/rsa_public_key.pem", "services/demo-ui/index.html",
            "services/order-service/order-service.jar", "services/order-service/application.yml",
            "services/order-service/sql/init.sql", "services/order-service/extra_install/installctl/run.sh",
            "services/order-service/extra_install/osctl", "services/node-service/package.json"
        ), entries.keys)
        // File contents are copied unchanged: the key text and the config map text.
        assertEquals("KEY", entries["data/rsa_public_key.pem"])
        assertEquals("port: 1", entries["services/order-service/application.yml"])
        val m = manifest(vo)
        assertEquals("demo", m["appCode"].asString)
        // With backend services present, packageType is BACKEND; the async test shows that a
        // frontend-only app gets FRONTED.
        assertEquals("BACKEND", m["packageType"].asString)
        assertEquals("logo/demo.jpg", m["uiLogo"].asString)
        assertEquals("data/rsa_public_key.pem", m["signKey"].asString)
        val services = m["appServices"].asJsonArray.map { it.asJsonObject }
        // Services appear in the manifest in the order they were added to appServices, and every
        // srcPath is relative to the archive root.
        assertEquals(listOf("services/demo-ui", "services/order-service", "services/node-service"),
            services.map { it["srcPath"].asString })
        assertEquals("services/order-service/order-service.jar", services[1]["jarPath"].asString)
        assertEquals("services/order-service/extra_install", services[1]["extraInstall"].asString)
        assertEquals("services/node-service/package.json", services[2]["jarPath"].asString)
        assertEquals(before, stagingFolders())
    }

    @Test
    fun asyncPackCallsBackAndMarksFrontendOnlyAppFronted(@TempDir dir: File) {
        val app = AppPack(appName = "Web", appCode = "web", appVersion = "1.0.0.1", outputPath = dir.path)
        app.appServices.add(AppServicePack(type = "FRONTED", srcPath = dir.put("web-ui/index.html").parent))
        val result = CompletableFuture<PackVO>()

        // The callback completes the future, so the wait below fails the test if no result arrives
        // within 30 seconds.
        PackmanSDK().asyncPack(app) { result.complete(it) }

        val vo = result.get(30, TimeUnit.SECONDS)
        // vo.error is passed as the assertion message, so a failed pack shows its reason.
        assertTrue(vo.succ, vo.error)
        assertEquals("FRONTED", manifest(vo)["packageType"].asString)
    }

    @Test
    fun packRefusesBadInputAndRemovesStaging(@TempDir dir: File) {
        val ui = dir.put("demo-ui/index.html").parent
        val jar = dir.put("order-service.jar").path
        val noOsctl = File(dir, "extra").apply { put("installctl") }.path
        // Builds the base app with the given services, then lets change alter one field, so each
        // case below isolates a single problem.
        fun app(vararg services: AppServicePack, change: AppPack.() -> Unit = {}) =
            AppPack(appName = "Demo", appCode = "demo", appVersion = "1.0.0.1", outputPath = dir.path).apply {
                appServices.addAll(services)
                change()
            }
        // Each pair is an input and the exact message pack must return. The inputs are a blank
        // name and a missing logo; a frontend folder without -ui and a jar without -service; a
        // missing jar and a -service folder lacking package.json; extra install without osctl; an
        // underscore in appCode; and a two-part version.
        val cases = listOf(
            app { appName = "" } to "没有应用名称",
            app { uiLogoPath = File(dir, "none.png").path } to "图标文件不存在",
            app(AppServicePack(type = "FRONTED", srcPath = dir.put("web/index.html").parent)) to "前端服务的路径必须以 -ui 结尾",
            app(AppServicePack(srcPath = dir.put("order.jar").path)) to "后端服务的路径必须以 -service 结尾",
            app(AppServicePack(srcPath = File(dir, "gone-service.jar").path)) to "后端服务的路径不存在",
            app(AppServicePack(srcPath = dir.put("dir-service/main.js").parent)) to "后端服务的路径错误",
            app(AppServicePack(srcPath = jar, extraInstallPath = noOsctl)) to "extra_install/osctl 目录不存在",
            app(AppServicePack(type = "FRONTED", srcPath = ui)) { appCode = "My_App" } to "应用Code 格式错误，只能包含字母数字和中划线",
            app(AppServicePack(type = "FRONTED", srcPath = ui)) { appVersion = "1.0" } to "应用版本号格式错误",
        )
        val before = stagingFolders()

        for ((app, message) in cases) {
            // Failures must carry filePath at the PackVO default.
            assertEquals(PackVO(false, message), PackmanSDK().pack(app))
        }
        // isc-redis is refused only when ValidateConfig(systemAppCodeDup = true) is passed; the
        // same app packs successfully with the default config.
        val osApp = app(AppServicePack(type = "FRONTED", srcPath = ui)) { appCode = "isc-redis" }
        assertEquals(PackVO(false, "应用Code 不能与 OS 内置的应用Code 相同"),
            PackmanSDK().pack(osApp, ValidateConfig(systemAppCodeDup = true)))
        assertTrue(PackmanSDK().pack(osApp).succ)
        assertEquals(before, stagingFolders())
    }
}
