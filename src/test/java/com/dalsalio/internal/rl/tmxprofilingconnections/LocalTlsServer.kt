/*
 * A TLS server for connection tests. It writes a throwaway PKCS12 keystore with the JDK's keytool
 * and loads it into an SSLContext, then listens on a free loopback port. A daemon thread accepts
 * each connection, closes it at once and counts it. Calling close shuts the server socket, which
 * makes the pending accept throw and ends the thread.
 */
package com.dalsalio.internal.rl.tmxprofilingconnections

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.security.KeyStore
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket

/** A TLS server on localhost, with a self-signed certificate made by the JDK's keytool; it counts the connections it accepts. */
class LocalTlsServer : Closeable {
    private val socket: SSLServerSocket
    val accepted = AtomicInteger()
    val port: Int get() = socket.localPort

    init {
        // createTempFile only reserves a unique path: the file is removed so keytool writes a new
        // keystore there, and deleteOnExit removes that keystore when the JVM ends.
        val store = File.createTempFile("localhost", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val exit = ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=localhost", "-validity", "1", "-storetype", "PKCS12", "-keystore", store.path,
            "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start().waitFor()
        // A nonzero exit code from keytool stops construction with an IllegalStateException.
        check(exit == 0) { "keytool failed" }
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        // One password opens both the store and the key, because keytool was given the same value
        // for both.
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD.toCharArray()) }
        // Trust managers and the random source are left null, so the defaults are used; the server
        // only presents its own key.
        val tls = SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        // Port 0 picks any free port, the backlog is 1, and only the loopback address is bound.
        socket = tls.serverSocketFactory.createServerSocket(0, 1, InetAddress.getLoopbackAddress()) as SSLServerSocket
        // The thread is a daemon, so a test that forgets to close the server does not keep the JVM
        // running.
        Thread {
            try {
                while (true) {
                    // No data is exchanged, so the count includes connections whose TLS handshake
                    // never ran.
                    socket.accept().close()
                    accepted.incrementAndGet()
                }
            } catch (e: Exception) {
                // closed
            }
        }.apply { isDaemon = true }.start()
    }

    override fun close() = socket.close()

    private companion object {
        const val PASSWORD = "localhost"
    }
}
