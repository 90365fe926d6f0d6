// Stand-in for Minecraft's net.minecraft.world.food.FoodData: only what this mod calls, with plain bodies.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public void m_38707_(int nutrition, float saturation) { foodLevel = Math.min(nutrition + foodLevel, 20); saturationLevel = Math.min(saturationLevel + nutrition * saturation * 2.0F, foodLevel); }
    public int m_38702_() { return foodLevel; }
    public void m_38705_(int level) { foodLevel = level; }
    public float m_38722_() { return saturationLevel; }
    public void m_38717_(float level) { saturationLevel = level; }
    public void m_38703_(float exhaustion) { exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F); }
    public boolean m_38721_() { return foodLevel < 20; }
}
