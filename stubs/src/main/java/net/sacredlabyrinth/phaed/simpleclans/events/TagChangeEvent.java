// Stand-in for SimpleClans (not served here): a clan changed its tag.
package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

public class TagChangeEvent extends ClanEvent {
    public TagChangeEvent(Clan clan) {
        super(clan);
    }
}
