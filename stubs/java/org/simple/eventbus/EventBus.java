// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus: keeps the registered subscribers and their @Subcriber methods.
package org.simple.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static final EventBus defaultBus = new EventBus();

    private final Map<Object, List<Method>> subscribers = new HashMap<>();

    public static EventBus getDefault() {
        return defaultBus;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subcriber.class)) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
