// Stand-in for Minecraft's net.minecraft.world.item.BucketItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;
    private final Supplier<? extends Fluid> fluidSupplier;
    public BucketItem(Fluid content, Item.Properties properties) { super(properties); this.content = content; this.fluidSupplier = () -> content; }
    public BucketItem(Supplier<? extends Fluid> supplier, Item.Properties properties) { super(properties); this.content = null; this.fluidSupplier = supplier; }
    public Fluid getFluid() { return fluidSupplier.get(); }
}
