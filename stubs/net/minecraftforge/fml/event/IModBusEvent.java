// Stand-in for Forge's net.minecraftforge.fml.event.IModBusEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.event;

public interface IModBusEvent {}
