package org.bukkit.event;

/* Stand-in for the Bukkit server API: something the server tells its listeners about. */
public abstract class Event {
}
