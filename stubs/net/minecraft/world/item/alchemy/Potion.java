// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion: only what this mod calls, with plain bodies.
package net.minecraft.world.item.alchemy;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class Potion {
    @Nullable private final String name;
    private final List<MobEffectInstance> effects;
    public Potion(MobEffectInstance... effects) { this(null, effects); }
    public Potion(@Nullable String name, MobEffectInstance... effects) { this.name = name; this.effects = List.of(effects); }
    public static Potion m_43489_(String name) { Potion p = ForgeRegistries.POTIONS.getValue(ResourceLocation.m_135820_(name)); return p == null ? Potions.f_43598_ : p; }
    public List<MobEffectInstance> m_43488_() { return effects; }
}
