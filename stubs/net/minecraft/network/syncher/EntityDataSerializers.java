// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: only what this mod calls, with plain bodies.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class EntityDataSerializers {
    /**
     * These serializers hold no read, write or copy logic, unlike Minecraft's, which encode
     * values.
     */
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = f_135028_;
    public static final EntityDataSerializer<Float> FLOAT = f_135029_;
}
