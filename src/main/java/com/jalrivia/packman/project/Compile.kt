/*
 * Runs a bundled or external compiler for a project and reports whether it produced a package
 * archive. Settings come from compile.cfg in the working directory, and placeholders in the
 * configured parameter list are filled in before the command runs on a background thread. Output
 * and error text go into the shared log lists, which are cleared at the start of each run, and the
 * compiling flag refuses a second run while one is active. extractCompiler copies the platform
 * binary out of the resources into the compiler directory, where compile looks for it unless an
 * external compiler is configured.
 */
package com.jalrivia.packman.project

import com.google.gson.Gson
import com.jalrivia.kotlin.common.isMac
import com.jalrivia.kotlin.common.isWindows
import com.jalrivia.kotlin.common.runCommand
import com.jalrivia.packman.data.ISCApp
import java.io.File
import kotlin.concurrent.thread

object Compile {

    val DIR_COMPILER = "compiler"

    val DEFAULT_COMMAND = mutableListOf("compile",
        "--inpath", "{{PROJDIR}}",
        "--outpath", "{{OUTPUT}}",
        "--package"
    )

    /**
     * Holds the single command line of the latest run, joined with spaces for display.
     */
    val commandLog = mutableListOf<String>()

    val buildLogs = mutableListOf<String>()
    val errorLogs = mutableListOf<String>()

    /**
     * Volatile so that callers on other threads see the worker thread reset the flag.
     */
    @Volatile
    var compiling = false

    /**
     * Falls back to a default CompileConfig when the file is missing or cannot be parsed.
     */
    fun readCompileConfig(): CompileConfig {
        val fCfg = File(System.getProperty("user.dir"), "compile.cfg")
        return if (fCfg.exists()) {
            try {
                Gson().fromJson(fCfg.readText(), CompileConfig::class.java)
            } catch (e: Exception) {
                CompileConfig()
            }
        } else {
            CompileConfig()
        }
    }

    fun writeCompileConfig(cfg: CompileConfig) {
        val fCfg = File(System.getProperty("user.dir"), "compile.cfg")
        val s = Gson().toJson(cfg)
        fCfg.writeText(s)
    }

    /**
     * Returns false at once if a run is active; otherwise returns true and later calls the
     * callback on the worker thread with (true, archive path) or (false, "").
     */
    fun compile(name: String, app: ISCApp, callback: (Boolean, String) -> Unit): Boolean {
        if (compiling) {
            return false
        }
        compiling = true
        thread {
            try {
                commandLog.clear()
                buildLogs.clear()
                errorLogs.clear()
                val cfg = readCompileConfig()
                val userPath = System.getProperty("user.dir")
                val wPath = File(userPath, DIR_COMPILER).apply { if (!exists()) { mkdirs() } }
                // Deleting a leftover archive first means its existence afterwards reflects only
                // this run.
                val destFile = File(app.outputPath, "${app.appCode}.tgz").apply { if (exists()) { delete() } }
                val exec = if (cfg.useExternalCompiler) File(cfg.externalCompilerPath) else File(wPath,
                    if (isWindows()) "compiler_w64.exe" else if (isMac()) "compiler_darwin" else "compiler_lin64")
                val fDir = File(Project.basePath, name)
                val params = cfg.param.toMutableList()
                // substitute placeholders in the configured parameters
                for (i in 0..< params.size) {
                    // Each parameter gets only its first matching placeholder kind replaced, so
                    // "{{PROJDIR}}/{{OUTPUT}}" keeps its {{OUTPUT}} text.
                    if (params[i].contains("{{WORKDIR}}")) {
                        params[i] = params[i].replace("{{WORKDIR}}", if (cfg.workInProjDir) fDir.absolutePath else userPath)
                    } else if (params[i].contains("{{PROJDIR}}")) {
                        params[i] = params[i].replace("{{PROJDIR}}", fDir.absolutePath)
                    } else if (params[i].contains("{{MANIFEST}}")) {
                        params[i] = params[i].replace("{{MANIFEST}}", "manifest.json")
                    } else if (params[i].contains("{{OUTPUT}}")) {
                        params[i] = params[i].replace("{{OUTPUT}}", app.outputPath)
                    }
                }
                commandLog.add("${exec.absolutePath} ${params.joinToString(" ")}")

                val ret = runCommand {
                    commands.add(exec.absolutePath)
                    commands.addAll(params)
                    workDir = if (cfg.workInProjDir) fDir.absolutePath else userPath
                    timeout = cfg.timeout
                }

                // Splitting on newline means empty output still adds one empty entry.
                buildLogs.addAll(ret.output.split("\n"))
                errorLogs.addAll(ret.error.split("\n"))

                // Success depends only on the archive file existing, not on the command's result.
                if (destFile.exists()) {
                    callback.invoke(true, destFile.absolutePath)
                } else {
                    callback.invoke(false, "")
                }
            } finally {
                // cleared even when the command or the callback throws
                compiling = false
            }
        }
        return true
    }

    fun extractCompiler() {
        val fileName = if (isWindows()) "compiler_w64.exe" else if (isMac()) "compiler_darwin" else "compiler_lin64"
        val fComp = File(System.getProperty("user.dir"), DIR_COMPILER).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        val dest = File(fComp, fileName)
        // An existing binary is kept and is not overwritten.
        if (!dest.exists()) {
            val resourceAsStream = Compile::class.java.getResourceAsStream("/$fileName")
            if (resourceAsStream != null) {
                val bs = resourceAsStream.use { it.readBytes() }
                dest.writeBytes(bs)
                if (!isWindows()) {
                    dest.setExecutable(true)
                }
                if (isMac()) {
                    // xattr -rc clears the extended attributes on the copied binary.
                    runCommand {
                        commands.add("xattr")
                        commands.add("-rc")
                        commands.add(dest.absolutePath)
                    }
                }
            } else {
                // Thrown when no binary for this platform is bundled in the resources.
                throw Exception("编译器文件未找到")
            }
        }
    }

}
