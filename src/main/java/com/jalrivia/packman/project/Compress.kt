/*
 * Packs each non-hidden file under a directory into a gzip-compressed tar archive, either
 * synchronously or on a new thread. Both methods chain file, buffer, gzip and tar streams, and
 * name each entry by its path relative to the source directory. The async method uses a volatile
 * flag to refuse new work while a run is active and reports through a callback. The sync method
 * returns the success flag and error text.
 */
package com.jalrivia.packman.project

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream

object Compress {
    // true while an async compression is running
    @Volatile
    private var packing = false

    /**
     * Returns false without starting any work if the flag is set. Otherwise it returns true at
     * once, and the callback later runs on the worker thread with the success flag and error text.
     */
    fun compressTgzAsync(src: File, dest: File, callback: (Boolean, String) -> Unit) : Boolean {
        if (packing) {
            return false
        }

        packing = true

        thread {
            try {
                var succ = false
                var err = ""
                TarArchiveOutputStream(GzipCompressorOutputStream(BufferedOutputStream(FileOutputStream(dest)))).use { tos ->
                    tos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)
                    tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU)

                    // The filter checks only each file's own name. Directories and dot-named files
                    // are dropped, but files inside a dot-named directory are still kept.
                    val files = src.walk().toList().filter {
                        !(it.name.startsWith(".") || it.isDirectory)
                    }
                    try {
                        for (f in files) {
                            // For src /p/ and the file /p/a/b.txt, this yields a/b.txt.
                            val relativePath = src.toURI().relativize(f.toURI()).path
                            val entry = TarArchiveEntry(f, relativePath)
                            entry.size = f.length()
                            tos.putArchiveEntry(entry)
                            tos.write(f.readBytes())
                            tos.closeArchiveEntry()
                        }
                        succ = true
                    } catch (e: Throwable) {
                        err = e.toString()
                    }
                }

                callback(succ, err)
            } finally {
                packing = false
            }
        }

        return true
    }

    fun compressTgz(src: File, dest: File) : Pair<Boolean, String> {
        var succ = false
        var err = ""
        TarArchiveOutputStream(GzipCompressorOutputStream(BufferedOutputStream(FileOutputStream(dest)))).use { tos ->
            tos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)
            tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU)

            val files = src.walk().toList().filter {
                !(it.name.startsWith(".") || it.isDirectory)
            }
            try {
                files.forEach {
                    val relativePath = src.toURI().relativize(it.toURI()).path
                    val entry = TarArchiveEntry(it, relativePath)
                    entry.size = it.length()
                    tos.putArchiveEntry(entry)
                    tos.write(it.readBytes())
                    tos.closeArchiveEntry()
                }
                succ = true
            } catch (e: Throwable) {
                err = e.toString()
            }
        }

        return succ to err
    }
}
