/*
 * Holds a tag's settings: sort position, visibility and custom-suffix flags, the permission
 * checked by Tag.hasPermission, and the alias names Tag.identify matches.
 */
package com.evvalia.tags.objects;

import java.util.ArrayList;
import java.util.List;

public class TagOptions {

    private int position;
    private boolean visible;
    private boolean customSuffix;
    private String permission;
    /**
     * The constructor replaces this empty default with the caller's list, stored as given without
     * a copy, so getAliases exposes that same list.
     */
    private List<String> aliases = new ArrayList<>();

    public String getPermission() {
        return this.permission;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isCustomSuffix() {
        return this.customSuffix;
    }

    public int getPosition() {
        return this.position;
    }

    public List<String> getAliases() {
        return this.aliases;
    }

    public TagOptions(int position, boolean visible, boolean customSuffix, String permission, List<String> aliases) {
        this.position = position;
        this.visible = visible;
        this.customSuffix = customSuffix;
        this.permission = permission;
        this.aliases = aliases;
    }

}
