/*
 * Wraps one filesystem path and hands each operation straight to java.io.File or its Kotlin
 * extensions: whole-file and byte-range reads, writes, appends, creation and recursive removal.
 * Only the path is kept, and each call opens and closes the file on its own.
 */
package net.belteria.common.io

import java.io.FileInputStream

class File(fileName: String) {
    private val file = java.io.File(fileName)

    fun path() = file.absolutePath

    fun exists(): Boolean = file.exists()

    /**
     * Also true for a path that does not exist, because length() reports 0 for a missing file.
     */
    fun isEmpty(): Boolean = file.length() == 0L

    fun remove(): Boolean = file.deleteRecursively()

    fun read(): ByteArray = file.readBytes()

    /**
     * For 10..19 it skips 10 bytes, then reads into a 10-byte buffer, which covers bytes 10
     * through 19 inclusive.
     */
    fun readBytesSlice(range: IntRange): ByteArray {
        val stream = FileInputStream(file)
        val result = ByteArray(range.count())
        // position the stream at the start of the range, then fill the buffer from its beginning
        stream.skip(range.first.toLong())
        stream.read(result, 0, range.count())
        stream.close()
        return result
    }

    fun readText(): String = file.readText()

    fun create(): Boolean = file.createNewFile()

    fun append(text: String) {
        file.appendText(text)
    }

    fun appendLine(text: String) {
        file.appendText(text + "\n")
    }

    fun append(bytes: ByteArray) {
        file.appendBytes(bytes)
    }

    fun write(text: String) {
        file.writeText(text)
    }

    fun write(bytes: ByteArray) {
        file.writeBytes(bytes)
    }

    /**
     * Locks on this wrapper object, so only callers that share the same File instance wait for
     * each other.
     */
    fun useLocked(block: File.() -> Unit) {
        synchronized(this) {
            block()
        }
    }

    fun close() {}
}
