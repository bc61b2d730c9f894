package com.jalrivia.packman

import java.io.File
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream

/** Entry names of a .tgz mapped to their text. */
fun tgzEntries(tgz: File): Map<String, String> {
    // Directories are skipped, and a later entry with the same name overwrites the earlier one.
    val entries = mutableMapOf<String, String>()
    TarArchiveInputStream(GzipCompressorInputStream(tgz.inputStream().buffered())).use { tis ->
        generateSequence { tis.nextEntry }.filter { it.isFile }.forEach {
            // The "./" prefix is stripped so that keys match the paths the manifest uses.
            entries[it.name.removePrefix("./")] = tis.readBytes().toString(Charsets.UTF_8)
        }
    }
    return entries
}

/** Writes text to a new file under dir, making its folders. */
fun File.put(path: String, text: String = path): File =
    File(this, path).apply { parentFile.mkdirs(); writeText(text) }
