// Stand-in for Forge's net.minecraftforge.fluids.FluidType: only what this mod calls, with plain bodies.
package net.minecraftforge.fluids;

import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    private final String descriptionId;
    private final int lightLevel, density, temperature, viscosity;
    private final Rarity rarity;
    private final boolean canPushEntity, canSwim, canDrown, canExtinguish, canConvertToSource, supportsBoating, canHydrate;
    private final double motionScale, fallDistanceModifier;
    public FluidType(Properties properties) {
        descriptionId = properties.descriptionId; lightLevel = properties.lightLevel; density = properties.density; temperature = properties.temperature; viscosity = properties.viscosity; rarity = properties.rarity;
        canPushEntity = properties.canPushEntity; canSwim = properties.canSwim; canDrown = properties.canDrown; canExtinguish = properties.canExtinguish; canConvertToSource = properties.canConvertToSource; supportsBoating = properties.supportsBoating; canHydrate = properties.canHydrate;
        motionScale = properties.motionScale; fallDistanceModifier = properties.fallDistanceModifier;
        // Runs on every side here, while Forge calls this only on the client and not during data
        // generation.
        initializeClient(e -> renderProperties = e);
    }
    private Object renderProperties;
    public Object getRenderPropertiesInternal() { return renderProperties; }
    public boolean isLighterThanAir() { return density <= 0; }
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {}
    public String getDescriptionId() { return descriptionId; }
    public String getDescriptionId(FluidStack stack) { return getDescriptionId(); }
    public int getLightLevel() { return lightLevel; }
    public int getLightLevel(FluidState state, BlockAndTintGetter getter, BlockPos pos) { return getLightLevel(); }
    public int getLightLevel(FluidStack stack) { return getLightLevel(); }
    public int getDensity() { return density; }
    public int getDensity(FluidStack stack) { return getDensity(); }
    public int getViscosity() { return viscosity; }
    public int getViscosity(FluidStack stack) { return getViscosity(); }
    public Rarity getRarity() { return rarity; }
    public boolean canPushEntity(net.minecraft.world.entity.Entity entity) { return canPushEntity; }
    public boolean canSwim(net.minecraft.world.entity.Entity entity) { return canSwim; }
    public boolean canExtinguish(net.minecraft.world.entity.Entity entity) { return canExtinguish; }
    public boolean canConvertToSource(FluidState state, net.minecraft.world.level.LevelReader reader, BlockPos pos) { return canConvertToSource; }
    public boolean supportsBoating(net.minecraft.world.entity.Entity boat) { return supportsBoating; }
    public boolean canHydrate(net.minecraft.world.entity.Entity entity) { return canHydrate; }
    public double motionScale(net.minecraft.world.entity.Entity entity) { return motionScale; }
    /**
     * Does nothing in this stub, while Forge's version slows the item sideways and nudges it
     * upward.
     */
    public void setItemMovement(ItemEntity entity) {}
    /**
     * Always false here, even for the empty fluid's type, for which Forge returns true.
     */
    public boolean isAir() { return false; }
    /**
     * Forge instead prints the registry name, or a fixed text for an unregistered type.
     */
    @Override public String toString() { return "FluidType[" + descriptionId + "]"; }
    public static final class Properties {
        private String descriptionId;
        private double motionScale = 0.014D, fallDistanceModifier = 0.5D;
        private boolean canPushEntity = true, canSwim = true, canDrown, canExtinguish, canConvertToSource, supportsBoating, canHydrate;
        private int lightLevel = 0, density = 1000, temperature = 300, viscosity = 1000;
        private Rarity rarity = Rarity.COMMON;
        private Properties() {}
        public static Properties create() { return new Properties(); }
        public Properties descriptionId(String descriptionId) { this.descriptionId = descriptionId; return this; }
        public Properties motionScale(double motionScale) { this.motionScale = motionScale; return this; }
        public Properties canPushEntity(boolean v) { canPushEntity = v; return this; }
        public Properties canSwim(boolean v) { canSwim = v; return this; }
        public Properties canDrown(boolean v) { canDrown = v; return this; }
        public Properties fallDistanceModifier(float v) { fallDistanceModifier = v; return this; }
        public Properties canExtinguish(boolean v) { canExtinguish = v; return this; }
        public Properties canConvertToSource(boolean v) { canConvertToSource = v; return this; }
        public Properties supportsBoating(boolean v) { supportsBoating = v; return this; }
        public Properties canHydrate(boolean v) { canHydrate = v; return this; }
        public Properties lightLevel(int v) { lightLevel = v; return this; }
        public Properties density(int v) { density = v; return this; }
        public Properties temperature(int v) { temperature = v; return this; }
        public Properties viscosity(int v) { viscosity = v; return this; }
        public Properties rarity(Rarity v) { rarity = v; return this; }
        /**
         * Ignores both arguments in this stub, while Forge stores the sound for the given action.
         */
        public Properties sound(net.minecraftforge.common.SoundAction action, net.minecraft.sounds.SoundEvent sound) { return this; }
    }
}
