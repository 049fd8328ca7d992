// Stand-in for the Bukkit API (the host server is not served here): the base of every event that plug-ins listen to.
package org.bukkit.event;

public abstract class Event {
}
