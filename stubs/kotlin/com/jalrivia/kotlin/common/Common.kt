// Stand-in for the maker's common library (com.jalrivia.kotlin.common), which no registry serves:
// only what packman's Compile calls.
package com.jalrivia.kotlin.common

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

fun isWindows() = System.getProperty("os.name").lowercase().startsWith("windows")

fun isMac() = System.getProperty("os.name").lowercase().startsWith("mac")

class Command {
    val commands = mutableListOf<String>()
    var workDir = ""
    // milliseconds; 0 waits until the process ends
    var timeout = 0L
}

class CommandResult(val output: String, val error: String)

/**
 * Runs commands in workDir and returns its standard output and error; the process and its
 * children are killed once timeout passes. A command that cannot start gives its error text.
 */
fun runCommand(init: Command.() -> Unit): CommandResult {
    val cmd = Command().apply(init)
    val builder = ProcessBuilder(cmd.commands)
    if (cmd.workDir.isNotEmpty()) {
        builder.directory(File(cmd.workDir))
    }
    val process = try {
        builder.start()
    } catch (e: IOException) {
        return CommandResult("", e.toString())
    }
    // Both pipes are drained at once so that a full one never blocks the process.
    var output = ""
    var error = ""
    val readers = listOf(
        thread { output = process.inputStream.bufferedReader().readText() },
        thread { error = process.errorStream.bufferedReader().readText() }
    )
    if (cmd.timeout > 0 && !process.waitFor(cmd.timeout, TimeUnit.MILLISECONDS)) {
        process.descendants().forEach { it.destroyForcibly() }
        process.destroyForcibly()
    }
    process.waitFor()
    readers.forEach { it.join() }
    return CommandResult(output, error)
}
