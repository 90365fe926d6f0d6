// Stand-in for Forge's net.minecraftforge.common.util.NonNullConsumer: only what this mod calls, with plain bodies.
package net.minecraftforge.common.util;

@FunctionalInterface public interface NonNullConsumer<T> { void accept(T t); }
