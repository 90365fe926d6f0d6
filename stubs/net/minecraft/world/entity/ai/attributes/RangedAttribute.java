// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.RangedAttribute: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double min;
    private final double max;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) { super(descriptionId, defaultValue); this.min = min; this.max = max; }

    /**
     * NaN stays NaN here; Minecraft gives min.
     */
    @Override public double m_6740_(double value) { return Math.max(min, Math.min(max, value)); }
}
