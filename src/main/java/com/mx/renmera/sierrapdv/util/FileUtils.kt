/*
 * Reads and writes text files in a fixed "sierra" folder on external storage, and builds file Uris
 * for images in its "imagenes" subfolder. readFile returns the file contents, or, on failure, one
 * of the status codes below turned into a string. readJSONAttr builds on readFile: it parses the
 * result as a JSON object and pulls out a single attribute. Each file operation checks, in order,
 * that storage is mounted, that the folder exists and that the file can be opened.
 */
package com.mx.renmera.sierrapdv.util

import android.net.Uri
import android.os.Environment
import android.util.Log
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import org.json.JSONObject

object FileUtils {

    const val CONFIGURATION_FILE: String = "conf_pdv.json"

    /**
     * Status codes returned as strings in place of file contents, e.g. "2" when external storage
     * is not mounted.
     */
    const val FILE_NOT_FOUND: Int = 0
    const val DIRECTORY_NOT_FOUND: Int = 1
    const val SD_NOT_MOUNTED: Int = 2

    private const val IMAGES_URL = "/storage/emulated/0/sierra/imagenes/"

    /**
     * A status code such as "0" is not a JSON object, so it throws and gives null. The same
     * happens when the folder is missing, when the attribute is absent or when any IO error
     * escapes readFile.
     */
    fun readJSONAttr(fileName: String, attribute: String): String? {
        return try {
            JSONObject(readFile(fileName)).getString(attribute)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Overwrites the named file in the sierra folder. Only FileNotFoundException is caught; any
     * other IO error reaches the caller.
     */
    private fun writeFile(fileName: String, content: String): String =
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState())
            SD_NOT_MOUNTED.toString()
        else {
            val sdCard = File("/storage/emulated/0/sierra")
            if (sdCard.exists()) {
                try {
                    val file = File(sdCard, fileName)
                    val text = StringBuilder()
                    // Nested use blocks close the writers innermost first, which flushes the
                    // buffered content before the stream closes.
                    FileOutputStream(file).use { outputStream ->
                        OutputStreamWriter(outputStream).use { outputStreamWriter ->
                            BufferedWriter(outputStreamWriter).use { bufferedWriter ->
                                text.append(bufferedWriter.write(content))
                            }
                        }
                    }
                    text.toString()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    FILE_NOT_FOUND.toString()
                }
            } else DIRECTORY_NOT_FOUND.toString()
        }

    /**
     * Reads the whole file as one string. Only FileNotFoundException is turned into a status code;
     * other IO errors propagate.
     */
    fun readFile(fileName: String): String {

        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState())
            return SD_NOT_MOUNTED.toString()

        val sdCard = File("/storage/emulated/0/sierra")
        return if (sdCard.exists()) {
            try {
                val file = File(sdCard, fileName)
                val text = StringBuilder()

                FileInputStream(file).use { inputStream ->
                    InputStreamReader(inputStream).use { inputStreamReader ->
                        BufferedReader(inputStreamReader).use { br ->
                            text.append(br.readText())
                        }
                    }
                }
                text.toString()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                FILE_NOT_FOUND.toString()
            }
        } else DIRECTORY_NOT_FOUND.toString()
    }

    /**
     * Returns a file Uri even when the file is missing; existence is only logged. E.g. "logo.png"
     * becomes /storage/emulated/0/sierra/imagenes/logo.png.
     */
    fun getImageUrl(imageSemiPath: String): Uri {
        val url = "$IMAGES_URL$imageSemiPath"
        val imageFile = File(url)
        Log.d("imagen_url", url)
        Log.d("imagen_url_existe", imageFile.exists().toString())
        return Uri.fromFile(imageFile)
    }
}
