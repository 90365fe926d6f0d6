// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: only what this mod calls, with plain bodies.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new HashMap<>();
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    /**
     * Empty here, while Minecraft's base body runs the vanilla effects' per-tick logic.
     */
    public void m_6742_(LivingEntity entity, int amplifier) {}
    public boolean m_6584_(int duration, int amplifier) { return false; }
    public boolean m_8093_() { return false; }
    public void m_19461_(Entity source, Entity indirectSource, LivingEntity target, int amplifier, double health) { m_6742_(target, amplifier); }
    /**
     * Always "effect.unknown" here, while Minecraft builds the id from the effect's registry name.
     */
    public String m_19481_() { if (descriptionId == null) descriptionId = "effect.unknown"; return descriptionId; }
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) { attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), m_19481_(), amount, operation)); return this; }
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {}
}
