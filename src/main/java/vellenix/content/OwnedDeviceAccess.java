/*
 * Tracks one owner name plus access entries, each stored as a player name prefixed with "0" for
 * use or "1" for use and configure. The may* checks and triggersPlate read those prefixes and
 * grant adds entries. save and load move the owner and the entries through a compound tag holding
 * an access list of name compounds.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Owner and access list of an owned device, with its permission checks. */
public class OwnedDeviceAccess {
    private String owner = "";
    private final ArrayList<String> access = new ArrayList<>();

    public String owner() {
        return owner;
    }

    public List<String> entries() {
        return List.copyOf(access);
    }

    public void setOwner(String name) {
        owner = Objects.requireNonNull(name);
    }

    public boolean ownedBy(String name) {
        return owner.equals(name);
    }

    public boolean mayUse(String name) {
        return ownedBy(name)
                || access.contains("0" + name)
                || access.contains("1" + name);
    }

    public boolean mayConfigure(String name) {
        return ownedBy(name) || access.contains("1" + name);
    }

    /**
     * Master keys need the owner; other keys also accept "1" delegates.
     */
    public boolean mayBindKey(String name, boolean master) {
        return ownedBy(name) || !master && access.contains("1" + name);
    }

    /**
     * A mob key never triggers. Mode 0 triggers on anything, and mode 1 on entities with no player
     * name or a player without use rights. Mode 2 triggers only on the owner or delegates, and any
     * other mode never triggers.
     */
    public boolean triggersPlate(int mode, String player, boolean mobKey) {
        if (mobKey) return false;
        boolean result = switch (mode) {
            case 0 -> true;
            case 1 -> player == null || !mayUse(player); // Non-owner/delegate entities
            case 2 -> player != null && mayUse(player); // Owner or delegate players
            default -> false;
        };
        return result;
    }

    /**
     * Refuses the owner, an identical entry, or anyone already holding "1". Granting use to Alex
     * adds "0Alex"; a later configure grant still adds "1Alex", so both entries remain.
     */
    public boolean grant(String player, boolean configure) {
        String encoded = (configure ? "1" : "0") + player;
        if (ownedBy(player) || access.contains(encoded) || access.contains("1" + player)) return false;
        access.add(encoded);
        return true;
    }

    /** Matches plain names against the plate's owner and its raw, prefixed access entries. */
    public boolean matchesPressurePlate(OwnedDeviceAccess plate) {
        if (plate.owner.equals(owner) || plate.access.contains(owner)) return true;
        for (String encoded : access) {
            // Empty entries are skipped because substring(1) needs at least one character.
            if (encoded.isEmpty()) continue;
            String name = encoded.substring(1);
            if (plate.owner.equals(name) || plate.access.contains(name)) return true;
        }
        return false;
    }

    public void save(CompoundTag tag) {
        tag.m_128359_("owner", owner);
        var list = new ListTag();
        for (String name : access) {
            var part = new CompoundTag();
            part.m_128359_("name", name);
            list.add(part);
        }
        tag.m_128365_("access", list);
    }

    public void load(CompoundTag tag) {
        owner = tag.m_128461_("owner");
        access.clear();
        // Type 10 selects compound entries; clearing first keeps a reload from duplicating
        // entries.
        var list = tag.m_128437_("access", 10);
        for (int i = 0; i < list.size(); i++) access.add(list.m_128728_(i).m_128461_("name"));
    }
}
