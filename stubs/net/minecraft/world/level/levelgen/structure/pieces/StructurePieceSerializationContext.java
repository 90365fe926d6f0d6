// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;

public record StructurePieceSerializationContext(RegistryAccess f_192761_) {
    public static StructurePieceSerializationContext m_192770_(ServerLevel level) { return new StructurePieceSerializationContext(level.m_9598_()); }
}
