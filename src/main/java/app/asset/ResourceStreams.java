package app.asset;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** Streams of connections and class-path resources. */
public final class ResourceStreams {

  private ResourceStreams() {}

  public static InputStream getInputStream(URLConnection connection) throws IOException {
    return connection.getInputStream();
  }

  /** Null when the resource is not on the class path. */
  public static InputStream openResource(Class<?> owner, String name) {
    return owner.getResourceAsStream(name);
  }
}
