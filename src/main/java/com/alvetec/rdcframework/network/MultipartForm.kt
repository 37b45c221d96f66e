/*
 * Streams a multipart/form-data request body onto an output stream, and sets up the POST
 * connection that carries it. Callers create a boundary, open a connection, and set its
 * Content-Type from that same boundary. Then they wrap the connection's output stream in a
 * MultipartForm. Each writeField or writeFile call appends one complete part, opened by a boundary
 * line, and flushes it. close must come last, since it appends the closing delimiter and closes
 * the stream.
 */
package com.alvetec.rdcframework.network

import android.util.Log

import com.alvetec.rdcframework.model.DepositModel

import app.strings.StringDecoder

import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * A null stream, or a null or empty boundary, throws IllegalArgumentException before any output.
 * The boundary must equal the one in the Content-Type header, or the server cannot split the
 * parts.
 */
class MultipartForm(stream: OutputStream?, boundary: String?) {
    private val out: DataOutputStream
    val boundary: String

    init {
        require(stream != null) { "Output stream is required." }
        require(boundary != null && boundary.length != 0) { StringDecoder.decodeStringSecure("16340") }

        this.out = DataOutputStream(stream)
        this.boundary = boundary
    }

    @Throws(IOException::class)
    fun flush() {
    }

    /**
     * Writes the closing delimiter, which is the boundary with the marker on both sides, then
     * closes the wrapped stream too, so this must be the last call on the form.
     */
    @Throws(IOException::class)
    fun close() {
        val marker = StringDecoder.decodeStringSecure("16341")
        this.out.writeBytes(marker)
        this.out.writeBytes(boundary)
        this.out.writeBytes(marker)
        this.out.writeBytes("\r\n")

        this.out.flush()
        this.out.close()
    }

    /**
     * Each non-String overload sends the value's string form through the String overload, so 3.5
     * goes out as the text 3.5.
     */
    @Throws(IOException::class)
    fun writeField(name: String, value: Char) {
        this.writeField(name, value.toString().toString())
    }

    @Throws(IOException::class)
    fun writeField(name: String, value: Double) {
        this.writeField(name, value.toString().toString())
    }

    @Throws(IOException::class)
    fun writeField(name: String, value: Float) {
        this.writeField(name, value.toString().toString())
    }

    @Throws(IOException::class)
    fun writeField(name: String, value: Int) {
        this.writeField(name, value.toString().toString())
    }

    @Throws(IOException::class)
    fun writeField(name: String, value: Long) {
        this.writeField(name, value.toString().toString())
    }

    @Throws(IOException::class)
    fun writeField(name: String, value: String) {
        // A part is the prefix and boundary, a separator, then the Content-Disposition header. Two
        // separators end the header block with a blank line, and the value plus one more separator
        // ends the part.
        this.out.writeBytes(PREFIX)
        this.out.writeBytes(boundary)
        val separator = StringDecoder.decodeStringSecure("16346")
        this.out.writeBytes(separator)
        this.out.writeBytes("Content-Disposition: form-data; name=\"" + name + StringDecoder.decodeStringSecure("16347"))
        this.out.writeBytes(separator)
        this.out.writeBytes(separator)
        // DataOutputStream.writeBytes keeps only the low eight bits of each char, so every
        // character of the value becomes exactly one byte.
        this.out.writeBytes(value)
        this.out.writeBytes(separator)
        if (DepositModel.sharedInstance().debugMode)
            Log.d("RDCFramework", String.format("writeField: form data written name=%s, value=%s", name, value))
        this.out.flush()
    }

    @Throws(IOException::class)
    fun writeField(name: String, value: Short) {
        this.writeField(name, value.toString().toString())
    }

    @Throws(IOException::class)
    fun writeField(name: String, value: Boolean) {
        this.writeField(name, value.toString().toString())
    }

    @Throws(IOException::class)
    fun writeFile(name: String, contentType: String?, file: File?) {
        // A null file, a missing file or a directory each throws IllegalArgumentException, so none
        // of them leaves a partial part in the body.
        require(file != null) { StringDecoder.decodeStringSecure("16352") }
        require(file.exists()) { "File does not exist." }
        require(!file.isDirectory) { StringDecoder.decodeStringSecure("16351") }

        // The filename sent in the header is the file's full canonical path. The FileInputStream
        // opened here is closed by the stream overload.
        this.writeFile(name, contentType, file.getCanonicalPath(), FileInputStream(file))
    }

    @Throws(IOException::class)
    fun writeFile(name: String, contentType: String?, filename: String, stream: InputStream) {
        this.out.writeBytes(StringDecoder.decodeStringSecure("16354"))
        this.out.writeBytes(boundary)
        this.out.writeBytes("\r\n")
        this.out.writeBytes(StringDecoder.decodeStringSecure("16355") + name + "\"; filename=\"" + filename + StringDecoder.decodeStringSecure("16356"))
        this.out.writeBytes("\r\n")
        if (contentType != null) {
            this.out.writeBytes("Content-Type: " + contentType)
            this.out.writeBytes("\r\n")
        }
        this.out.writeBytes("\r\n")

        // The stream is copied in 8192-byte chunks until read returns -1. For example, a
        // 20000-byte stream whose reads fill the buffer goes out as writes of 8192, 8192 and 3616
        // bytes.
        val buffer = ByteArray(8192)

        try {
            while (true) {
                val c = stream.read(buffer, 0, buffer.size)
                if (c == -1)
                    break
                this.out.write(buffer, 0, c)
            }
        } finally {
            // The input stream is closed even when copying fails. An exception from close is only
            // printed, so any copy error is what propagates.
            try {
                stream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        this.out.writeBytes("\r\n")
        this.out.flush()
    }

    @Throws(IOException::class)
    fun writeFile(name: String, mimeType: String, filename: String, data: ByteArray) {
        // Unlike the stream overload, this one always writes a Content-Type line and sends the
        // whole array in a single write.
        this.out.writeBytes(StringDecoder.decodeStringSecure("16359"))
        this.out.writeBytes(boundary)
        this.out.writeBytes("\r\n")
        this.out.writeBytes(StringDecoder.decodeStringSecure("16360") + name + "\"; filename=\"" + filename + StringDecoder.decodeStringSecure("16361"))
        this.out.writeBytes("\r\n")
        this.out.writeBytes("Content-Type: " + mimeType)
        this.out.writeBytes("\r\n")
        this.out.writeBytes("\r\n")
        this.out.write(data, 0, data.size)
        this.out.writeBytes("\r\n")
        this.out.flush()
    }

    companion object {
        private val NEWLINE = StringDecoder.decodeStringSecure("16339")
        private val PREFIX = "--"

        fun createBoundary(): String {
            // The boundary is 20 dashes followed by the current time in milliseconds as
            // hexadecimal. For example, 1000000 ms gives --------------------f4240, and two calls
            // in the same millisecond return equal boundaries.
            val hexstr = System.currentTimeMillis().toString(16)
            return "--------------------" + hexstr
        }

        @Throws(IOException::class)
        fun createConnection(url: URL): URLConnection {
            val conn = url.openConnection()
            if (conn is HttpURLConnection)
                conn.setRequestMethod("POST")
            conn.setDoInput(true)
            conn.setDoOutput(true)
            conn.setUseCaches(false)
            conn.setDefaultUseCaches(false)
            conn.setAllowUserInteraction(false)
            conn.setConnectTimeout(60000) // 60 seconds.

            // Add authorization using the bearer token.
            val token = DepositModel.sharedInstance().bearerToken
            // The bearer token is read from the shared DepositModel each time a connection is
            // created, so a changed token only affects later connections.
            conn.setRequestProperty("Authorization", StringDecoder.decodeStringSecure("16279") + token)

            return conn
        }

        fun getContentType(boundary: String): String {
            return "multipart/form-data; boundary=$boundary"
        }
    }
}
