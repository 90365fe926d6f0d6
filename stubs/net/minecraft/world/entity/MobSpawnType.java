// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, JOCKEY, EVENT, CONVERSION, REINFORCEMENT, TRIGGERED, BUCKET, SPAWN_EGG, COMMAND, DISPENSER, PATROL }
