// Stand-in for Forge's net.minecraftforge.fml.LogicalSide: only what this mod calls, with plain bodies.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
    public boolean isServer() { return this == SERVER; }
    public boolean isClient() { return this == CLIENT; }
}
