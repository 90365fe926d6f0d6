// Stand-in for Forge's net.minecraftforge.common.capabilities.Capability: only what this mod calls, with plain bodies.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;
    public Capability(String name) { this.name = name; }
    public String getName() { return name; }
    public <R> net.minecraftforge.common.util.LazyOptional<R> orEmpty(Capability<R> toCheck, net.minecraftforge.common.util.LazyOptional<T> inst) { return this == toCheck ? inst.cast() : net.minecraftforge.common.util.LazyOptional.empty(); }
    @Override public String toString() { return name; }
}
