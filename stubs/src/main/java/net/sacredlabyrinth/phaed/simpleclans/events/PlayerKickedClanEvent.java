// Stand-in for SimpleClans (not served here): a player was kicked from a clan.
package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

public class PlayerKickedClanEvent extends ClanEvent {
    public PlayerKickedClanEvent(Clan clan) {
        super(clan);
    }
}
