// Stand-in for the managed runtime's Java side (not served by any registry): registering a Java
// peer records it and does nothing else; the peers' native n_* callbacks stay unbound.
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {

  /** Managed type name to the Java peer class registered for it. */
  public static final Map<String, Class<?>> registered = new ConcurrentHashMap<>();

  private Runtime() {}

  public static void register(String managedType, Class<?> peer, String methods) {
    registered.put(managedType, peer);
  }
}
