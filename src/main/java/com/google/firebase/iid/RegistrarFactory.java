/*
 * Stateless singleton factory that wraps the container's FirebaseInstanceId in a
 * Registrar.InstanceIdComponent.
 */
package com.google.firebase.iid;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class RegistrarFactory implements ComponentFactory {
    static final ComponentFactory $instance = new RegistrarFactory();

    private RegistrarFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return new Registrar.InstanceIdComponent(componentContainer.get(FirebaseInstanceId.class));
    }
}
