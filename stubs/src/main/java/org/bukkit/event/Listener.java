// Stand-in for the Bukkit API (the host server is not served here): marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
