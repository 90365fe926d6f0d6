// Stand-in for authlib's com.mojang.authlib.GameProfile: only what this mod calls, with plain bodies.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Accepts any id and name, unlike authlib, which refuses a profile lacking both.
 */
public class GameProfile {
    private final UUID id;
    private final String name;
    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }
    public UUID getId() { return id; }
    public String getName() { return name; }
    @Override public boolean equals(Object o) { return this == o || o instanceof GameProfile g && java.util.Objects.equals(id, g.id) && java.util.Objects.equals(name, g.name); }
    @Override public int hashCode() { return java.util.Objects.hash(id, name); }
    @Override public String toString() { return "GameProfile[id=" + id + ",name=" + name + "]"; }
}
