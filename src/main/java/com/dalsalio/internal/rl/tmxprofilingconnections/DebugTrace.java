/*
 * Wraps the platform's default TLS socket factory and hands every cipher-suite query and each
 * overridden createSocket call to it. Each socket it returns is first logged with its remote
 * address and port. Only the logging is added; the TLS behaviour is the default factory's.
 */
package com.dalsalio.internal.rl.tmxprofilingconnections;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory for debugging the profiling connections: it makes the platform's TLS sockets
 * and logs each one it makes.
 */
public class DebugTrace extends SSLSocketFactory {

    private static final String TAG = TdLogger.buildTag(DebugTrace.class);

    /**
     * Taken once per instance; the cast is needed because getDefault is declared to return a plain
     * SocketFactory.
     */
    private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /**
     * Returns the same socket so each createSocket can wrap its delegate call in one expression.
     */
    private Socket trace(Socket socket) {
        TdLogger.logInfo(TAG, "Socket to " + socket.getInetAddress() + ":" + socket.getPort());
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes the one under it.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return trace(factory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return trace(factory.createSocket(host, port));
    }

    /**
     * Binds the local side to localHost and localPort before connecting.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return trace(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return trace(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return trace(factory.createSocket(address, port, localAddress, localPort));
    }
}
