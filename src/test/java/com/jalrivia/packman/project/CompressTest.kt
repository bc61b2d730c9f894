/*
 * Checks that Compress.compressTgz and compressTgzAsync pack a folder into a .tgz whose entry
 * names are relative to that folder, and report (true, "") on success.
 */
package com.jalrivia.packman.project

import com.jalrivia.packman.put
import com.jalrivia.packman.tgzEntries
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class CompressTest {

    private fun source(dir: File) = File(dir, "src").apply {
        // Files are a top-level file, a nested one, a top-level dotfile and a file inside a dot
        // folder; put makes each file's text equal to its path.
        put("top.txt"); put("a/b.txt"); put(".hidden"); put(".cache/kept.txt")
    }

    /**
     * .hidden is absent while .cache/kept.txt stays, so a dot-named top-level file is left out but
     * a dot folder's contents are packed.
     */
    private val expected = mapOf("top.txt" to "top.txt", "a/b.txt" to "a/b.txt", ".cache/kept.txt" to ".cache/kept.txt")

    @Test
    fun compressTgzNamesEntriesUnderSource(@TempDir dir: File) {
        val dest = File(dir, "out.tgz")
        assertEquals(true to "", Compress.compressTgz(source(dir), dest))
        assertEquals(expected, tgzEntries(dest))
    }

    @Test
    fun compressTgzAsyncCallsBack(@TempDir dir: File) {
        val dest = File(dir, "out.tgz")
        val result = CompletableFuture<Pair<Boolean, String>>()
        // The (ok, err) callback completes the future, and the test waits up to 30 seconds for it.
        Compress.compressTgzAsync(source(dir), dest) { ok, err -> result.complete(ok to err) }
        assertEquals(true to "", result.get(30, TimeUnit.SECONDS))
        assertEquals(expected, tgzEntries(dest))
    }
}
