/*
 * An inference rule gives the taint spore 8 air. The drops handler is then fired on a fresh spore,
 * with a damage source of the dissolve type, until it appends a drop. The ordinary drop must stay
 * first, and exactly one crystal must follow, holding 1 air in a stack of 1 to 4. The finally
 * block calls EntityAspects.stopped even when an assertion fails.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectRule;
import vellenix.aspect.entity.EntityAspects;

/** A dissolving death drops essence crystals of the victim's aspects after its other drops (the death itself needs a live world). */
class LiquidDeathDropsTest {
    @Test
    void dissolvingDeathAddsCrystalsOfTheVictimsAspects() {
        TestMod.load();
        EntityAspects.inference(List.of(new EntityAspectRule("thaumcraft:taint_spore", "Test", EntityAspectRule.Variant.ANY, "",
                List.of(new EntityAspectRule.Quantity("aer", 8)))));
        try {
            TestLevel level = TestLevel.withServer();
            TaintSporeEntity spore = TCEntities.TAINT_SPORE.get().m_20615_(level);
            ItemEntity ordinary = new ItemEntity(level, 0, 0, 0, new ItemStack(Items.f_42454_));
            List<ItemEntity> drops = new ArrayList<>(List.of(ordinary));
            // The damage source is built from a holder reference that carries only the dissolve
            // key.
            DamageSource dissolve = new DamageSource(new Holder.Reference<>(LiquidDeathDrops.DISSOLVE, null));
            // Each aspect drops a crystal one time in two.
            for (int death = 0; death < 16 && drops.size() == 1; death++)
                LiquidDeathDrops.drops(new LivingDropsEvent(spore, dissolve, drops, 0, false));
            // With a one-in-two chance per death, sixteen misses in a row happen once in 65536
            // runs. The loop stops at the first death that adds a drop.
            assertSame(ordinary, drops.get(0));
            assertEquals(2, drops.size());
            ItemStack crystal = drops.get(1).m_32055_();
            // The crystal holds 1 air, even though the rule gives the spore 8.
            assertEquals(1, TCItems.ESSENCE_CRYSTAL.get().storedAspects(crystal).amount(TCAspects.catalog().require("aer")));
            assertTrue(crystal.m_41613_() >= 1 && crystal.m_41613_() <= 4);
        } finally {
            EntityAspects.stopped(null);
        }
    }
}
