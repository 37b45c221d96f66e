package app.editor;

import static app.strings.StringDecoder.decodeStringSecure;

import app.ssl.SslSocketFactoryProvider;
import app2.AppLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URI;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Applies the pinned SSLSocketFactory to connections and sockets for selected hosts.
 */
public class SslSocketInjector {
  private static SSLSocketFactory sslSocketFactory = null;
  private static Method getURIMethod = null;
  private static Method setSocketMethod = null;
  private static final Object sslSocketFactoryLock = new Object();
  /**
   * Separate locks, so building the factory and resolving the reflective methods never block each
   * other.
   */
  private static final Object getMethodsLock = new Object();

  /**
   * If the connection's host is one of the selected hosts, use the pinned socket factory;
   * otherwise use the given one.
   *
   * @param connection          the connection to configure
   * @param secureSocketFactory the factory to use for other hosts
   */
  public static void applySslFactory(HttpsURLConnection connection, SSLSocketFactory secureSocketFactory) throws IOException {
    String host = connection.getURL().getHost();
    SSLSocketFactory newFactory = getFactoryForHost(host);
    // Null means the host is not selected, so the caller's factory is used.
    if (newFactory != null) {
      connection.setSSLSocketFactory(newFactory);
    } else {
      connection.setSSLSocketFactory(secureSocketFactory);
    }
  }

  private static SSLSocketFactory getFactoryForHost(String host) throws IOException {
    // Exact, case-sensitive match on two host names; any other host gets null.
    if (host.equals(decodeStringSecure("30502")) || host.equals(decodeStringSecure("30503"))) {
      // The pinned factory is created once and shared
      synchronized (sslSocketFactoryLock) {
        if (sslSocketFactory != null) {
          return sslSocketFactory;
        }

        // A null result is not cached, so the next call for a selected host tries again.
        sslSocketFactory = SslSocketFactoryProvider.createSocketFactory();
        if (sslSocketFactory == null) {
          AppLogger.log(decodeStringSecure("30504"));
          throw new IOException(decodeStringSecure("30505"));
        }

        return sslSocketFactory;
      }
    }

    return null;
  }

  /**
   * Reads the target URI from the given client by reflection and sets its socket: a socket from the
   * pinned factory for selected hosts, the given socket otherwise.
   *
   * @param huc          the client object to configure
   * @param normalSocket a normal socket.
   * @throws IOException if something goes wrong while setting and getting the socket
   */
  public static void injectSocket(Object huc, Socket normalSocket) throws IOException {
    try {
      synchronized (getMethodsLock) {
        // Methods are resolved once from the first client's class and reused for all later
        // objects. getDeclaredMethod finds only methods declared on that exact class, not
        // inherited ones.
        if (null == getURIMethod) {
          getURIMethod = huc.getClass().getDeclaredMethod(decodeStringSecure("30500"));
        }
        if (null == setSocketMethod) {
          setSocketMethod = huc.getClass().getDeclaredMethod(decodeStringSecure("30501"), Socket.class);
        }
      }
    } catch (NoSuchMethodException e) {
      throw new IOException(e);
    }

    try {
      URI uri = (URI) getURIMethod.invoke(huc);
      if (null == uri) {
        throw new IOException("NULL URI while setting mixpanel EditorClient socket");
      }

      final String host = uri.getHost();
      Socket socket = normalSocket;
      SSLSocketFactory factory = getFactoryForHost(host);
      if (null != factory){
        // The no-argument createSocket returns an unconnected socket.
        socket = factory.createSocket();
      }
    
      setSocketMethod.invoke(huc, socket);
    } catch (IllegalAccessException e) {
      // Reflection failures are wrapped, so callers handle a single IOException type.
      throw new IOException(e);
    } catch (InvocationTargetException e) {
      throw new IOException(e);
    }
  }
}
