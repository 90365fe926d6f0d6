/*
 * Keeps a crucible's water, heat, stored aspects and a decay counter, and advances them one tick
 * at a time. Heat rises while the crucible is heated and has water, and it counts as boiling above
 * 150. More than 100 stored aspects overflow and spill one at a time. While boiling, a
 * counter-driven decay drains water and either breaks a compound aspect into a component or spills
 * a primal one. dissolve and pay build a changed copy of the aspects and swap it in only after
 * every check passes, and both push the counter back to delay decay. save and load clamp each
 * value into its range.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.AspectNbt;

public class CrucibleContents
{
    public static final int WATER_CAPACITY = 1000;
    private final AspectCatalog catalog;
    private AspectAmounts aspects = new AspectAmounts();
    private int water;
    private int heat;
    /**
     * Decay fires when the counter exceeds 100 while boiling. It starts at -100, dissolve resets
     * it to -150 and pay to -250.
     */
    private long counter = -100L;
    /**
     * Set after the first decay and cleared by dissolve, pay and empty. With soul heat it lets the
     * counter climb by 5 per tick.
     */
    private boolean decaying;

    /**
     * spillAttempts counts how many times this tick called the spill runnable.
     */
    public record Change(boolean synchronize, int spillAttempts) {}

    public CrucibleContents(AspectCatalog catalog)
    {
        this.catalog = catalog;
    }

    public int water()
    {
        return water;
    }

    public int heat()
    {
        return heat;
    }

    public boolean boiling()
    {
        return heat > 150;
    }

    public AspectAmounts aspects()
    {
        // Returns a copy, so callers cannot change the stored aspects.
        return aspects.copy();
    }

    public int fill(int offered, boolean commit)
    {
        if (offered <= 0)
        {
            return 0;
        }

        // With commit false this only simulates. For example, at 900 water an offer of 300 accepts
        // 100.
        int accepted = Math.min(offered, WATER_CAPACITY - water);
        if (commit)
        {
            water += accepted;
        }
        return accepted;
    }

    public int drain(int requested, boolean commit)
    {
        if (requested <= 0)
        {
            return 0;
        }

        int removed = Math.min(requested, water);
        if (commit)
        {
            water -= removed;
        }
        return removed;
    }

    public float fluidHeight()
    {
        // Water sets a base height from 0.3 to 0.8, and aspects fill the rest, reaching the top at
        // a total of 100. For example, 500 water and 40 aspects give 0.55 + 0.4 × 0.45 = 0.73.
        // Heights above 1 give 1.001, and exactly 1 gives 0.9999.
        float base = 0.3F + 0.5F * water / (float)WATER_CAPACITY;
        float height = base + ((float)aspects.total() / 100.0F) * (1.0F - base);
        return height > 1.0F ? 1.001F : height == 1.0F ? 0.9999F : height;
    }

    public Change tick(boolean heated, int bellows, RandomSource random, Runnable spill)
    {
        return tick(heated, false, bellows, random, spill);
    }

    public Change tick(boolean heated, boolean soulHeat, int bellows, RandomSource random, Runnable spill)
    {
        if (bellows < 0 || bellows > 4)
        {
            throw new IllegalArgumentException("Invalid adjacent bellows count");
        }

        // The counter is held at 101 or below before it goes up, stepping back by 5 so the
        // fifth-tick check keeps matching; soul heat during boiling decay makes it climb five
        // times faster.
        counter = (counter > 101L ? counter - 5L : counter) + (decaying && soulHeat && boiling() ? 5 : 1);
        int before = heat;
        int spills = 0;
        boolean synchronize = false;

        if (water > 0 && heated)
        {
            if (heat < 200)
            {
                // Heat gain is (1 + 2 × bellows), doubled under soul heat. For example, 2 bellows
                // with soul heat add 10 per tick, and the check only stops gains once heat reaches
                // 200.
                heat += (1 + bellows * 2) * (soulHeat ? 2 : 1);
            }

            // Clients are synced only on the tick heat crosses from below 151 to 151 or more.
            synchronize = before < 151 && heat >= 151;
        }
        else if (heat > 0)
        {
            // Without heat or without water the crucible cools by 1 per tick. It syncs when a
            // crucible with water falls to 149.
            heat--;
            synchronize = water > 0 && heat == 149;
        }

        // Overflow removes one random aspect and spills it. This happens on every tick under soul
        // heat, otherwise only on ticks where the counter is a multiple of 5.
        if (aspects.total() > 100L && (soulHeat || counter % 5 == 0))
        {
            List<Aspect> entries = aspects.aspects();
            aspects.remove(entries.get(random.m_188503_(entries.size())), 1);
            spill.run();
            spills++;
            synchronize = true;
        }

        if (counter > 100L && boiling())
        {
            // After a decay the counter restarts at 0. During soul-heated decay it keeps the
            // excess over 101 instead, so decays can follow quickly.
            counter = decaying && soulHeat ? counter - 101L : 0L;
            decaying = true;
            synchronize = true;

            if (!aspects.isEmpty())
            {
                List<Aspect> entries = aspects.aspects();
                Aspect aspect = entries.get(random.m_188503_(entries.size()));

                if (aspect.isPrimal())
                {
                    // A primal pick gets one reroll, which favours compounds, but the reroll can
                    // land on a primal too.
                    aspect = entries.get(random.m_188503_(entries.size()));
                }

                // Each decay drains 2 water, whichever aspect was picked.
                drain(2, true);
                aspects.remove(aspect, 1);

                if (aspect.isPrimal())
                {
                    spill.run();
                    spills++;
                }
                else
                {
                    // A compound loses one unit and gains one unit of its first or second
                    // component, chosen at random.
                    aspects.add(catalog.require(aspect.components().get(random.m_188499_() ? 0 : 1)), 1);
                }
            }
        }

        return new Change(synchronize, spills);
    }

    public boolean dissolve(AspectAmounts item)
    {
        if (item.isEmpty())
        {
            return false;
        }

        AspectAmounts next = aspects.copy();

        // All or nothing: one negative amount or one sum above Integer.MAX_VALUE rejects the whole
        // item, and the stored aspects stay untouched.
        for (var entry : item.view().entrySet())
        {
            if (entry.getValue() < 0 || (long)next.amount(entry.getKey()) + entry.getValue() > Integer.MAX_VALUE)
            {
                return false;
            }

            next.add(entry.getKey(), entry.getValue());
        }

        aspects = next;
        counter = -150L;
        decaying = false;
        return true;
    }

    public boolean pay(CrucibleRecipe recipe)
    {
        return pay(recipe.costs());
    }

    public boolean pay(AspectAmounts costs)
    {
        if (water <= 0)
        {
            return false;
        }

        // Every cost must be non-negative and covered by the stored amount. An empty cost list is
        // refused.
        if (costs.isEmpty() || costs.view().entrySet().stream().anyMatch(entry -> entry.getValue() < 0 || aspects.amount(entry.getKey()) < entry.getValue()))
        {
            return false;
        }

        AspectAmounts remainder = aspects.copy();
        costs.view().forEach(remainder::remove);
        aspects = remainder;
        // A successful craft drains 50 water, or all that is left if there is less.
        drain(50, true);
        counter = -250L;
        decaying = false;
        return true;
    }

    public long empty()
    {
        // Half the total, rounded down, is returned as flux. For example, 7 aspects give 3.
        long spills = aspects.total() / 2L;
        water = 0;
        aspects = new AspectAmounts();
        decaying = false;
        counter = -100L;
        return spills;
    }

    public void save(CompoundTag tag)
    {
        tag.m_128376_("Heat", (short)heat);
        AspectNbt.write(tag, aspects);
        tag.m_128356_("DecayTimer", counter);
        tag.m_128379_("Decaying", decaying);
        // With no water, an "Empty" marker is written and the fluid keys are removed, so load
        // reads the water as 0.
        if (water == 0)
        {
            tag.m_128359_("Empty", "Empty");
            tag.m_128473_("FluidName");
            tag.m_128473_("Amount");
        }
        else
        {
            tag.m_128473_("Empty");
            tag.m_128359_("FluidName", "water");
            tag.m_128405_("Amount", water);
        }
    }

    public List<String> load(CompoundTag tag)
    {
        // Heat is clamped to 0 through 216. Water is restored only without the Empty marker, only
        // for a fluid name of water or minecraft:water, and only within 0 through 1000.
        heat = Math.max(0, Math.min(216, tag.m_128448_("Heat")));
        String fluid = tag.m_128461_("FluidName");
        water = !tag.m_128441_("Empty") && (fluid.equals("water") || fluid.equals("minecraft:water")) ? Math.max(0, Math.min(WATER_CAPACITY, tag.m_128451_("Amount"))) : 0;
        var read = AspectNbt.read(tag, catalog);
        aspects = new AspectAmounts();
        read.amounts().view().forEach((aspect, amount) ->
        {
            // Aspect entries with zero or negative amounts are dropped. Any read problems go back
            // to the caller.
            if (amount > 0)
            {
                aspects.add(aspect, amount);
            }
        });
        counter = tag.m_128441_("DecayTimer") ? Math.max(-250L, Math.min(101L, tag.m_128454_("DecayTimer"))) : -100L;
        decaying = tag.m_128471_("Decaying");
        return read.problems();
    }
}
