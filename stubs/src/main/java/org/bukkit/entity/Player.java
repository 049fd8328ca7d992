// Stand-in for the Bukkit API (the host server is not served here): an online player as the server sees it;
// what is sent to the player is kept in order so that it can be read back.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> received = new ArrayList<>();
    private boolean online;
    private World world;
    private String displayName;
    private String playerListName;
    private Inventory openInventory;
    private Scoreboard scoreboard;

    public Player(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission) || permissions.contains("*");
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world);
    }

    /** Moves the player to a world, unless a plug-in cancels the teleport. */
    public void teleport(World to) {
        World from = world;
        if (from != null) {
            PlayerTeleportEvent event = new PlayerTeleportEvent(this, new Location(to));
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            from.getPlayers().remove(this);
        }
        world = to;
        to.getPlayers().add(this);
        if (from != null && from != to) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
    }

    public void sendRawMessage(String message) {
        received.add(message);
    }

    public void sendTitle(String title, String subtitle) {
        received.add(title + "\n" + subtitle);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        received.add(sound);
    }

    public List<String> getReceived() {
        return received;
    }

    /** A line starting with "/" runs as this player's command; anything else goes to every player. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            Bukkit.getServer().dispatchCommand(this, message.substring(1));
            return;
        }
        Bukkit.getServer().getOnlinePlayers().forEach(p -> p.sendMessage("<" + getDisplayName() + "> " + message));
    }

    public String getDisplayName() {
        return displayName == null ? name : displayName;
    }

    /** null puts back the plain name. */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlayerListName() {
        return playerListName == null ? name : playerListName;
    }

    /** null puts back the plain name. */
    public void setPlayerListName(String playerListName) {
        this.playerListName = playerListName;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }

    public void closeInventory() {
        openInventory = null;
    }

    public Scoreboard getScoreboard() {
        return scoreboard == null ? Bukkit.getScoreboardManager().getMainScoreboard() : scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
