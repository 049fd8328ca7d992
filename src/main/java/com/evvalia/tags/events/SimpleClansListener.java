/*
 * Listens for five SimpleClans clan events and, in each handler, walks the event clan's online
 * members, looks up each member's CacheTag through their Bukkit player, and calls refreshTag on
 * it. Members without a cache are skipped. The handlers share the same loop body and differ only
 * in the event type they accept.
 */
package com.evvalia.tags.events;

import com.evvalia.tags.cache.CacheTag;

import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.events.CreateClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.DisbandClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.PlayerJoinedClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.PlayerKickedClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.TagChangeEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class SimpleClansListener implements Listener {

    private static boolean isNull(Object object) {
        return object == null;
    }

    @EventHandler
    private void onCreate(CreateClanEvent event) {
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            final CacheTag cache = CacheTag.getCache(clanPlayer.toPlayer());
            // getCache may return null for a player with no cache entry; skipping keeps one
            // missing entry from stopping the refresh of the other members.
            if (isNull(cache)) continue;
            cache.refreshTag();
        }
    }

    @EventHandler
    private void onChangeTag(TagChangeEvent event) {
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            final CacheTag cache = CacheTag.getCache(clanPlayer.toPlayer());
            if (isNull(cache)) continue;
            cache.refreshTag();
        }
    }

    @EventHandler
    private void onDisband(DisbandClanEvent event) {
        // For a disband, the refresh covers whoever the event's clan still lists as online when
        // the event fires.
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            final CacheTag cache = CacheTag.getCache(clanPlayer.toPlayer());
            if (isNull(cache)) continue;
            cache.refreshTag();
        }
    }

    @EventHandler
    private void onJoin(PlayerJoinedClanEvent event) {
        // The whole online clan is refreshed, not only the player who joined.
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            final CacheTag cache = CacheTag.getCache(clanPlayer.toPlayer());
            if (isNull(cache)) continue;
            cache.refreshTag();
        }
    }

    @EventHandler
    private void onKick(PlayerKickedClanEvent event) {
        // As in the other handlers, only members the clan reports online at event time are
        // refreshed.
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            final CacheTag cache = CacheTag.getCache(clanPlayer.toPlayer());
            if (isNull(cache)) continue;
            cache.refreshTag();
        }
    }
}
