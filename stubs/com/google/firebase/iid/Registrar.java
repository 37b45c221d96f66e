// Stand-in for the instance-id library's component registrar (the project's copies of that
// library's internals need it; the served firebase-iid 21.1.0 has another shape): registers
// FirebaseInstanceId and its InstanceIdComponent through the copies' factories. The manifest names
// it to firebase-common's ComponentDiscoveryService.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.events.Subscriber;

import java.util.Arrays;
import java.util.List;

public final class Registrar implements ComponentRegistrar {
  @Override
  @SuppressWarnings("unchecked")
  public List<Component<?>> getComponents() {
    return Arrays.asList(
        Component.builder(FirebaseInstanceId.class)
            .add(Dependency.required(FirebaseApp.class))
            .add(Dependency.required(Subscriber.class))
            .factory(FirebaseInstanceIdFactory.$instance)
            .build(),
        Component.builder(InstanceIdComponent.class)
            .add(Dependency.required(FirebaseInstanceId.class))
            .factory(RegistrarFactory.$instance)
            .build());
  }

  /** The app's FirebaseInstanceId as a component for other SDKs. */
  static final class InstanceIdComponent {
    final FirebaseInstanceId instanceId;

    InstanceIdComponent(FirebaseInstanceId instanceId) {
      this.instanceId = instanceId;
    }
  }
}
