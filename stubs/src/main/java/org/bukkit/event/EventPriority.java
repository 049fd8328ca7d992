// Stand-in for the Bukkit API (the host server is not served here): the order in which listeners are called, lowest first.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
