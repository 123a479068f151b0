/*
 * Copies an input stream's bytes into a file through two extension functions, closing the file
 * stream afterwards but leaving the input stream open.
 */
package com.veltalix.demorestaurant.util

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class FileUtils {
    companion object {
        fun File.copyInputStreamToFile(inputStream: InputStream) {
            FileOutputStream(this).use { outputStream -> inputStream.copyTo(outputStream) }
        }

        fun InputStream.toFile(path: String) {
            FileOutputStream(File(path)).use { output ->
                copyTo(output)
            }
        }
    }
}
