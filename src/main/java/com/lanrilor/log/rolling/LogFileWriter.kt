/*
 * Extends FileWriter so that each write call reports the file's path and its current length on
 * disk to an optional listener.
 */
package com.lanrilor.log.rolling

import java.io.File
import java.io.FileWriter

open class LogFileWriter(open val file: File, append: Boolean) : FileWriter(file, append) {
    open var writeListener: ((String, Long) -> Unit)? = null

    override fun write(cbuf: CharArray, off: Int, len: Int) {
        super.write(cbuf, off, len)
        notifyWriteListener()
    }

    override fun write(str: String, off: Int, len: Int) {
        super.write(str, off, len)
        notifyWriteListener()
    }

    override fun write(cbuf: CharArray) {
        super.write(cbuf)
        notifyWriteListener()
    }

    override fun write(str: String) {
        super.write(str)
        notifyWriteListener()
    }

    private fun notifyWriteListener() {
        // file.length() counts only bytes already written to disk, so characters still held in
        // FileWriter's buffer are not included.
        writeListener?.invoke(file.path, file.length())
    }
}
