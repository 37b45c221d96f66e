// Stand-in for the managed runtime's type manager (not served by any registry): activating a peer
// records the instance and does nothing else.
package mono.android;

import java.util.Collections;
import java.util.WeakHashMap;
import java.util.Map;

public final class TypeManager {

  /** Each activated Java peer and the managed type it was activated as. */
  public static final Map<Object, String> activated = Collections.synchronizedMap(new WeakHashMap<>());

  private TypeManager() {}

  public static void Activate(String managedType, String signature, Object instance, Object[] arguments) {
    activated.put(instance, managedType);
  }
}
