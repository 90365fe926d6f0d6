/*
 * Keeps an essentia jar inside the harness tag under "jar" and burns its energy aspect as hover
 * fuel. expend counts ticks in "charge" and removes one unit of energy each time the count passes
 * its limit. jar hands out a stack rebuilt from the tag, so changes are written back with setJar.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

public class HoverFuel {
    private HoverFuel() {
    }

    public static ItemStack jar(ItemStack harness) {
        return harness.m_41782_() ? ItemStack.m_41712_(harness.m_41783_().m_128469_("jar")) : ItemStack.f_41583_;
    }

    public static void setJar(ItemStack harness, ItemStack jar) {
        harness.m_41784_().m_128365_("jar", jar.m_41619_() ? new CompoundTag() : jar.m_41739_(new CompoundTag()));
    }

    public static int jarFuel(ItemStack jar) {
        if (jar.m_41720_() instanceof EssentiaJarItem jarItem) {
            return (short) jarItem.storedAspects(jar).amount(TCAspects.get(LegacyAspect.ENERGY));
        }
        return 0;
    }

    public static int fuel(ItemStack harness) {
        return jarFuel(jar(harness));
    }

    public static boolean accepts(ItemStack jar) {
        return jarFuel(jar) > 0;
    }

    public static float inertia(int wandHaste, boolean girdle) {
        // Example: haste 2 with a girdle gives 0.7 + 0.15 + 0.21 = 1.06, capped to 1.
        return Math.min(1f, 0.7f + 0.075f * wandHaste + (girdle ? 0.21f : 0f));
    }

    public static boolean expend(ItemStack harness, boolean girdle) {
        if (!harness.m_41782_() || !harness.m_41783_().m_128441_("jar"))
            return false;
        CompoundTag tag = harness.m_41783_();
        if (!tag.m_128441_("charge"))
            tag.m_128376_("charge", (short) 0);
        ItemStack jar = jar(harness);
        int fuel = jarFuel(jar);
        if (fuel <= 0)
            return false;
        short charge = tag.m_128448_("charge");
        // The limit is 360, or 288 with a girdle. charge climbs from 0 to the limit on the calls
        // before, so a unit burns on every 361st call, or every 289th with a girdle.
        if (charge < 360f * (girdle ? 0.8f : 1f)) {
            tag.m_128376_("charge", (short) (charge + 1));
            return true;
        }
        tag.m_128376_("charge", (short) 0);
        AspectAmounts remaining = new AspectAmounts();
        // When the last unit is burned, the jar is stored empty and false is returned, so hover
        // stops on that tick.
        if (--fuel > 0) {
            remaining.add(TCAspects.get(LegacyAspect.ENERGY), fuel);
        }
        ((EssentiaJarItem) jar.m_41720_()).setStoredAspects(jar, remaining);
        setJar(harness, jar);
        return fuel > 0;
    }
}
