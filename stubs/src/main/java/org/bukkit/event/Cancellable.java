// Stand-in for the Bukkit API (the host server is not served here): an event that a listener can call off.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
