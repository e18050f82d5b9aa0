package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/*
 * Stand-in for the Bukkit server API: registers listeners and calls their handlers. A handler
 * gets every event its parameter type accepts, subclasses included, from LOWEST to MONITOR; one
 * that ignores cancelled events is skipped once the event is cancelled.
 */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) { }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, m, info));
            }
        }
    }

    public void callEvent(Event event) {
        List<Handler> due = new ArrayList<>();
        for (Handler h : handlers) if (h.method.getParameterTypes()[0].isInstance(event)) due.add(h);
        // Shuffled before the stable sort: handlers of one priority have no order to rely on.
        Collections.shuffle(due);
        due.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : due) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException ex) {
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass "
                        + event.getClass().getSimpleName() + " to " + h.plugin.getName(), cause);
            }
        }
    }

    /** Host: drops a disabled plug-in's handlers. */
    public void unregisterAll(Plugin plugin) { handlers.removeIf(h -> h.plugin == plugin); }
}
