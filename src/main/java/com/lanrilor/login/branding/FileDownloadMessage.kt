/*
 * An HTTP GET that downloads a URL into the path fileName plus "_temp", using an ETag for
 * conditional requests. The constructor stores the URL and any known ETag, and
 * getCustomHttpHeaders sends If-None-Match when that ETag is non-empty. translateServerResponse
 * writes the body to the temp file and records the server's ETag. fileAndEtag then returns both,
 * with a null file if nothing was written.
 */
package com.lanrilor.login.branding

import android.text.TextUtils
import android.util.Pair
import com.lanrilor.core.Preconditions
import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.util.IOUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

open class FileDownloadMessage(url: String, eTag: String, private val fileName: String) : HttpGetMessage("") {

    private val downloadUrl: String
    private var eTag: String
    open var fileStorage: File? = null

    open val fileAndEtag: Pair<File, String>
        get() = Pair.create(fileStorage, eTag)

    init {
        Preconditions.requireNonEmpty(url)
        downloadUrl = url
        this.eTag = eTag
    }

    override fun getCustomHttpHeaders(): Map<String, String> {
        // With no known ETag, the base class headers are used unchanged.
        if (!TextUtils.isEmpty(eTag)) {
            val eTagHeader = HashMap<String, String>()
            eTagHeader["If-None-Match"] = eTag
            return eTagHeader
        }
        return super.getCustomHttpHeaders()
    }

    override fun getServerAddress(): ServerAddress = ServerAddress.parse(downloadUrl, false)

    @Throws(IOException::class)
    override fun translateServerResponse(inputStream: InputStream) {
        val returnedEtag = getHeaderValue("Etag")
        val temporaryFile = File(fileName + "_temp")
        // An existing temp file is deleted first. If deletion fails, nothing is written and
        // fileStorage keeps its old value, but the ETag below is still replaced.
        if (!temporaryFile.exists() || temporaryFile.delete()) {
            val fileOutputStream = FileOutputStream(temporaryFile)
            try {
                IOUtils.copyLong(inputStream, fileOutputStream)
                fileStorage = temporaryFile
            } finally {
                IOUtils.closeQuietly(fileOutputStream)
            }
        }
        // Takes the first Etag header value, or an empty string when the response has none.
        eTag = (if (returnedEtag.isEmpty()) "" else returnedEtag[0])
    }
}
