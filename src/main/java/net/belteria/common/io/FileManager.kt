/*
 * Stateless helpers that take a path string and work through java.io.File: existence checks,
 * whole-file and byte-range reads, directory listings, directory creation and recursive deletion.
 * The read helpers return null when the path is missing or names a directory. The listing helpers
 * return an empty list when the path cannot be listed.
 */
package net.belteria.common.io

import java.io.FileInputStream

object FileManager {
    fun exists(path: String): Boolean = java.io.File(path).exists()

    /**
     * Unlike exists(), this returns false for a directory.
     */
    fun fileExists(path: String): Boolean {
        val file = java.io.File(path)
        return file.exists() && !file.isDirectory
    }

    fun readFile(path: String): ByteArray? {
        val file = java.io.File(path)
        return if (file.exists() && !file.isDirectory) {
            file.readBytes()
        } else {
            null
        }
    }

    /**
     * The range is inclusive: 0..3 reads the first 4 bytes into a 4-byte array.
     */
    fun readFileSlice(path: String, range: IntRange): ByteArray? {
        val file = java.io.File(path)
        return if (file.exists() && !file.isDirectory) {
            val stream = FileInputStream(file)
            val result = ByteArray(range.count())
            // position the stream at the start of the range, then fill the buffer from its beginning
            stream.skip(range.first.toLong())
            stream.read(result, 0, range.count())
            stream.close()
            result
        } else {
            null
        }
    }

    fun readFileText(path: String): String? {
        val file = java.io.File(path)
        return if (file.exists() && !file.isDirectory) {
            file.readText()
        } else {
            null
        }
    }

    /**
     * listFiles() gives null for a non-directory or an I/O failure, so the !! throws and the catch
     * turns that into an empty list. Only bare names are returned, not full paths.
     */
    fun ls(path: String): List<String> {
        val file = java.io.File(path)
        return try {
            file.listFiles()!!.map { file -> file.name }.toList()
        } catch (e: NullPointerException) {
            listOf()
        }
    }

    fun lsDir(path: String): List<String> {
        val files = java.io.File(path).listFiles() ?: return listOf()
        return files.filter { file -> file.isDirectory }
                .map { file -> file.name }.toList()
    }

    fun lsFiles(path: String): List<String> {
        val files = java.io.File(path).listFiles() ?: return listOf()
        return files.filter { file -> !file.isDirectory }
                .map { file -> file.name }.toList()
    }

    /**
     * Reads the JVM's user.dir property, the directory the process was started in.
     */
    fun cwd(): String = System.getProperty("user.dir")

    /**
     * Fails if the parent is missing; mkdirs below creates missing parents too.
     */
    fun mkdir(path: String): Boolean = java.io.File(path).mkdir()

    fun mkdirs(path: String): Boolean = java.io.File(path).mkdirs()

    /**
     * Deletes a directory and all its contents, and returns false if any entry could not be
     * deleted.
     */
    fun rm(path: String): Boolean = java.io.File(path).deleteRecursively()
}
