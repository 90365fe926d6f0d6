// Stand-in for Minecraft's net.minecraft.world.food.FoodProperties: only what this mod calls, with plain bodies.
package net.minecraft.world.food;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturation;
    private final boolean meat;
    private final boolean canAlwaysEat;
    private final boolean fast;
    private final List<Pair<Supplier<MobEffectInstance>, Float>> effects;

    private FoodProperties(Builder b) { nutrition = b.nutrition; saturation = b.saturation; meat = b.meat; canAlwaysEat = b.canAlwaysEat; fast = b.fast; effects = b.effects; }

    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturation; }
    public boolean m_38746_() { return meat; }
    public boolean m_38747_() { return canAlwaysEat; }
    public boolean m_38748_() { return fast; }
    public List<Pair<MobEffectInstance, Float>> m_38749_() {
        List<Pair<MobEffectInstance, Float>> out = new ArrayList<>();
        for (Pair<Supplier<MobEffectInstance>, Float> p : effects) out.add(Pair.of(p.getFirst().get(), p.getSecond()));
        return out;
    }

    public static class Builder {
        private int nutrition;
        private float saturation;
        private boolean meat;
        private boolean canAlwaysEat;
        private boolean fast;
        private final List<Pair<Supplier<MobEffectInstance>, Float>> effects = new ArrayList<>();

        public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; }
        public Builder m_38758_(float saturation) { this.saturation = saturation; return this; }
        public Builder m_38757_() { this.meat = true; return this; }
        public Builder m_38765_() { this.canAlwaysEat = true; return this; }
        public Builder effect(Supplier<MobEffectInstance> effect, float probability) { effects.add(Pair.of(effect, probability)); return this; }
        public FoodProperties m_38767_() { return new FoodProperties(this); }
    }
}
