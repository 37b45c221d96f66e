/*
 * Singleton component factory that builds a FirebaseInstanceId from the FirebaseApp and event
 * Subscriber supplied by the component container.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.events.Subscriber;

final class FirebaseInstanceIdFactory implements ComponentFactory {
    /**
     * Shared stateless instance; the private constructor keeps it the only one.
     */
    static final ComponentFactory $instance = new FirebaseInstanceIdFactory();

    private FirebaseInstanceIdFactory() {
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return new FirebaseInstanceId(componentContainer.get(FirebaseApp.class), componentContainer.get(Subscriber.class));
    }
}
