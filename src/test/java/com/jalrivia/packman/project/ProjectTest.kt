/*
 * Covers Project's workspace operations under Project.basePath: creating, listing, opening and
 * saving a project's app, and building its file layout with copy, update, upload, clean and delete
 * calls. The expected layout matches the archive layout that PackmanSDKTest checks.
 */
package com.jalrivia.packman.project

import com.jalrivia.packman.data.ISCApp
import com.jalrivia.packman.data.ISCAppService
import com.jalrivia.packman.put
import java.io.File
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class ProjectTest {

    /**
     * A random name per test instance, so no two tests share a project folder under basePath.
     */
    private val name = "p-${UUID.randomUUID()}"

    /**
     * Paths of files only, relative to dir; empty folders don't appear.
     */
    private fun tree(dir: File) = dir.walk().filter { it.isFile }.map { it.relativeTo(dir).path }.toSet()

    @Test
    fun keepsWorkspaces() {
        val app = ISCApp(appName = "Demo", appCode = "demo", appVersion = "1.0.0.1", outputPath = "/tmp/out")
        app.appServices.add(ISCAppService(type = "FRONTED", code = "demo-ui", srcPath = "services/demo-ui"))
        app.appServices.add(ISCAppService(code = "order-service", ports = mutableListOf(8080), extraInstall = "services/order-service/extra_install"))

        assertTrue(Project.newProject(name).first)
        // Creating an existing name again gives (false, null).
        assertEquals(Pair(false, null), Project.newProject(name))
        assertTrue(name in Project.listProjects())
        // A new project opens as a default ISCApp.
        assertEquals(ISCApp(), Project.openProject(name).second)
        assertTrue(Project.saveProject(name, app))

        assertEquals(Pair(true, app), Project.openProject(name))
        // Opening a missing project gives (false, null).
        assertEquals(Pair(false, null), Project.openProject("missing-${UUID.randomUUID()}"))
    }

    @Test
    fun fillsProject(@TempDir dir: File) {
        Project.newProject(name)
        val root = File(Project.basePath, name)
        Project.copyFrontedService(name, dir.put("web-ui/old.html").parentFile)
        // The update replaces the folder's contents: old.html is gone and only index.html remains
        // under web-ui; the node service behaves the same.
        Project.updateFrontedService(name, "web-ui", dir.put("new/index.html").parentFile)
        Project.copyNodeService(name, dir.put("node-service/package.json").parentFile)
        Project.updateNodeService(name, "node-service", dir.put("node2/package.json").parentFile)
        Project.copyBackendService(name, dir.put("order-service.jar", "v1"))
        Project.uploadConfigMap(name, "order-service", dir.put("cm.yaml"))
        // The update overwrites order-service.jar under its existing name, so the file reads "v2".
        assertTrue(Project.updateBackendService(name, "order-service", dir.put("build.jar", "v2")))
        Project.uploadSQLDir(name, "order-service", dir.put("sql/init.sql").parentFile)
        Project.uploadExtraInstall(name, "order-service", dir.put("extra/installctl").parentFile)
        Project.uploadSignKey(name, dir.put("my.key"))
        Project.uploadLogo(name, "demo", dir.put("icon.jpeg"))

        // cm.yaml is stored as application.yml, the key as data/rsa_public_key.pem and the logo as
        // logo/demo.jpg, named by the code argument.
        assertEquals(setOf(
            "manifest.json", "logo/demo.jpg", "data/rsa_public_key.pem", "services/web-ui/index.html",
            "services/node-service/package.json", "services/order-service/order-service.jar",
            "services/order-service/application.yml", "services/order-service/sql/init.sql",
            "services/order-service/extra_install/installctl"
        ), tree(root))
        assertEquals("v2", File(root, "services/order-service/order-service.jar").readText())

        assertTrue(Project.cleanExtraInstall(name, "order-service"))
        // A second clean after the folder is gone still returns true.
        assertTrue(Project.cleanExtraInstall(name, "order-service"))
        Project.deleteService(name, "web-ui")
        assertFalse(File(root, "services/order-service/extra_install").exists())
        assertFalse(File(root, "services/web-ui").exists())
    }
}
