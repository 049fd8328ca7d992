// Stand-in for SimpleClans (not served here): a clan was created.
package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

public class CreateClanEvent extends ClanEvent {
    public CreateClanEvent(Clan clan) {
        super(clan);
    }
}
