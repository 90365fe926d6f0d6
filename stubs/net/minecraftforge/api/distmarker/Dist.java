// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist: only what this mod calls, with plain bodies.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
    public boolean isClient() { return this == CLIENT; }
}
