// Stand-in for Bukkit's plugin manager: the stand-in server's event bus; not the real interface.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Each public @EventHandler method is called for the events of its parameter's type.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, annotation.ignoreCancelled()));
            }
        }
    }

    /**
     * Handlers run in the order they were registered; an exception in one reaches the caller.
     */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), exception);
            }
        }
    }

    public void unregisterAll() {
        handlers.clear();
    }

    private record Handler(Listener listener, Method method, boolean ignoreCancelled) {
    }
}
