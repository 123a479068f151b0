/*
 * Reads a text asset into one string and, through companion helpers, turns a content URI into a
 * file-system path or copies its bytes into the app's data directory. The `json` getter hands the
 * instance to `readFile`, which opens `fileName` from the context's assets on every access.
 * `getRealPathFromURI` asks the resolver for the media DATA column and falls back to the URI's own
 * path. `createCopyAndReturnRealPath` streams the URI content into a new file and returns its
 * absolute path, or null when the resolver, the stream or the copy fails.
 */
package com.veltalix.demorestaurant.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

import timber.log.Timber

class OpenFile // создаём конструктор с двумя параметрами

(val context: Context, // контекст
    private val fileName: String
) { // имя файла

    // Not cached: each read reopens and rereads the asset.
    val json: String
        get() = readFile(this)

    companion object {

        fun getRealPathFromURI(context: Context, contentURI: Uri): String? {
            val result: String?
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            // The projection holds only the DATA column; a null cursor means the query gave
            // nothing, so the raw URI path is used.
            val cursor = context.contentResolver.query(contentURI, proj, null, null, null)
            if (cursor == null) {
                result = contentURI.path
            } else {
                // Only the first row is read; an empty cursor or missing column falls back to the URI path.
                result = cursor.use {
                    val idx = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (idx >= 0 && it.moveToFirst()) it.getString(idx) else contentURI.path
                }
            }
            Timber.d("result: $result")
            return result
        }

        fun createCopyAndReturnRealPath(
            context: Context, uri: Uri
        ): String? {
            // Without a resolver there is no way to read the URI, so nothing is copied.
            val contentResolver = context.contentResolver ?: return null

            // Create file path inside app's data dir
            val filePath = (context.applicationInfo.dataDir + File.separator
                    + System.currentTimeMillis())
            val file = File(filePath)
            try {
                // A null stream returns before anything is written to the target file.
                val inputStream = contentResolver.openInputStream(uri) ?: return null
                val outputStream = FileOutputStream(file)
                val buf = ByteArray(1024)
                var len: Int
                // Copies in 1024-byte chunks until `read` reports no more data (-1) or zero bytes.
                while (inputStream.read(buf).also { len = it } > 0) outputStream.write(buf, 0, len)
                outputStream.close()
                inputStream.close()
            } catch (ignore: IOException) {
                // Any I/O failure during open, read or write gives null instead of a path.
                return null
            }

            return file.absolutePath
        }


        // `useLines` drops line terminators, so the result is all lines joined with no separator.
        private fun readFile(file: OpenFile): String {
            val str = StringBuilder()

            try {
                // Получаем json-файл из assets
                val `is` = BufferedReader(InputStreamReader(file.context.assets.open(file.fileName)))

                // Записываем в переменную JSON-код
                var read: String

                `is`.useLines { lines ->
                    lines.forEach {
                        read = it
                        str.append(read)
                    }
                }

                // Закрываем файл
                `is`.close()

            } catch (e: Exception) {
                // After a failure the text appended so far is returned, which is empty if the
                // asset could not be opened.
                e.printStackTrace()
            }

            return str.toString()
        }
    }
}
