/*
 * Dimension effects with SkyType.NONE and Float.NaN as the first setting. m_5927_ ignores both
 * inputs and returns one fixed dark colour, m_5781_ is true for every x and z, and m_7518_ returns
 * null.
 */
package vellenix.client;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

public class OuterLandsEffects extends DimensionSpecialEffects {
  public OuterLandsEffects() {
    super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
  }

  @Override
  public Vec3 m_5927_(Vec3 color, float daylight) {
    return new Vec3(0.09411764705882353D, 0.07529411764705882D, 0.09411764705882353D);
  }

  @Override
  public boolean m_5781_(int x, int z) {
    return true;
  }

  @Override
  public float[] m_7518_(float time, float partial) {
    return null;
  }
}
