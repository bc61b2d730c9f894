/*
 * Exercises Compile, which runs the extracted compiler on a Project folder in the background and
 * reports (ok, path) through a callback. Compile keeps shared state across tests: the compiling
 * flag, commandLog, buildLogs, errorLogs and compile.cfg in the working directory. So each run
 * first extracts the compiler and waits until no earlier run is in progress.
 */
package com.jalrivia.packman.project

import com.jalrivia.packman.data.ISCApp
import com.jalrivia.packman.put
import com.jalrivia.packman.tgzEntries
import java.io.File
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class CompileTest {

    /**
     * The config file that writeCompileConfig fills and the malformed-config test corrupts; it is
     * deleted after every test so neither leaks into others.
     */
    private val cfg = File(System.getProperty("user.dir"), "compile.cfg")

    @AfterTest
    fun removeConfig() {
        cfg.delete()
    }

    /**
     * Asserts that compile accepted the run, then waits up to 60 seconds for the callback's (ok,
     * path).
     */
    private fun compile(name: String, app: ISCApp): Pair<Boolean, String> {
        val result = CompletableFuture<Pair<Boolean, String>>()
        awaitIdle()
        assertTrue(Compile.compile(name, app) { ok, path -> result.complete(ok to path) })
        return result.get(60, TimeUnit.SECONDS)
    }

    // compiling is cleared only after the previous run's callback
    private fun awaitIdle() {
        // Polls the shared flag every 10 ms for up to 30 seconds, then fails if a run is still
        // marked in progress.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        while (Compile.compiling && System.nanoTime() < end) Thread.sleep(10)
        assertFalse(Compile.compiling, "compiling is still set")
    }

    @Test
    fun compilesProjectIntoArchive(@TempDir dir: File) {
        val name = "c-${UUID.randomUUID()}"
        val app = ISCApp(appCode = "demo", appName = "Demo", outputPath = File(dir, "out").absolutePath)
        Compile.extractCompiler()
        Compile.writeCompileConfig(CompileConfig(timeout = 20000L))
        assertEquals(CompileConfig(timeout = 20000L), Compile.readCompileConfig())
        Project.newProject(name)
        Project.saveProject(name, app)
        Project.copyBackendService(name, dir.put("order-service.jar"))

        // The archive is named after appCode, here demo.tgz, with no version part, and the
        // callback gets its absolute path.
        assertEquals(true to File(dir, "out/demo.tgz").absolutePath, compile(name, app))

        assertEquals(setOf("manifest.json", "services/order-service/order-service.jar"),
            tgzEntries(File(dir, "out/demo.tgz")).keys)
        // The single logged command ends with the project folder as --inpath, outputPath as
        // --outpath and --package.
        assertTrue(Compile.commandLog.single().endsWith(
            "compile --inpath ${File(Project.basePath, name).absolutePath} --outpath ${app.outputPath} --package"))
        assertTrue(Compile.buildLogs.first().contains("demo.tgz"), Compile.buildLogs.toString())
    }

    @Test
    fun failedCompileCallsBackFalseWithErrors(@TempDir dir: File) {
        Compile.extractCompiler()
        val name = "c-${UUID.randomUUID()}"
        File(Project.basePath, name).mkdirs()

        // An empty project folder has no manifest.json: the callback gets false with an empty
        // path, and errorLogs names the missing file.
        assertEquals(false to "", compile(name, ISCApp(appCode = "demo", outputPath = dir.absolutePath)))
        assertTrue(Compile.errorLogs.first().contains("manifest.json"), Compile.errorLogs.toString())
    }

    @Test
    fun throwingCallbackStillEndsTheRun(@TempDir dir: File) {
        Compile.extractCompiler()
        val name = "c-${UUID.randomUUID()}"
        File(Project.basePath, name).mkdirs()
        awaitIdle()

        // The callback throws, yet the following awaitIdle requires compiling to be cleared
        // afterwards.
        assertTrue(Compile.compile(name, ISCApp(appCode = "demo", outputPath = dir.absolutePath)) { _, _ ->
            throw IllegalStateException("callback failed")
        })
        awaitIdle()
    }

    @Test
    fun malformedConfigFallsBackToDefaults() {
        // Broken JSON in compile.cfg must read back as the default CompileConfig instead of
        // throwing.
        cfg.writeText("{ not json")
        assertEquals(CompileConfig(), Compile.readCompileConfig())
    }
}
