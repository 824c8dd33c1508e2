package net.belteria.common

import net.belteria.common.io.File
import net.belteria.common.io.FileManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun fileWritesAndReads() {
        val file = File("${folder.root}/tickets.txt")
        assertFalse(file.exists())
        assertTrue(file.create())
        assertTrue(file.isEmpty())
        file.write("abc")
        file.appendLine("def")
        file.append("gh".toByteArray())
        assertEquals("abcdef\ngh", file.readText())
        assertArrayEquals("def".toByteArray(), file.readBytesSlice(3..5))
        assertTrue(file.remove())
        assertFalse(file.exists())
    }

    @Test
    fun fileManagerListsAndReads() {
        val root = folder.root.path
        assertTrue(FileManager.mkdirs("$root/a/b"))
        File("$root/a/x.bin").write(byteArrayOf(1, 2, 3, 4))
        assertEquals(listOf("b"), FileManager.lsDir("$root/a"))
        assertEquals(listOf("x.bin"), FileManager.lsFiles("$root/a"))
        assertEquals(setOf("b", "x.bin"), FileManager.ls("$root/a").toSet())
        assertEquals(listOf<String>(), FileManager.ls("$root/missing"))
        assertArrayEquals(byteArrayOf(2, 3), FileManager.readFileSlice("$root/a/x.bin", 1..2))
        assertNull(FileManager.readFile("$root/a/b"))
        assertTrue(FileManager.exists("$root/a/b") && !FileManager.fileExists("$root/a/b"))
        assertTrue(FileManager.rm("$root/a"))
        assertNull(FileManager.readFileText("$root/a/x.bin"))
    }
}
