package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.entity.EntityAspects;

/** Liquid Death's dissolve damage source, its essence crystal rolls and the extra drop table for
 *  entities killed by it. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class LiquidDeathDrops {

  public static final ResourceKey<DamageType> DISSOLVE =
      ResourceKey.m_135785_(
          Registries.f_268580_, ResourceLocation.parse("thaumcraft:dissolve"));

  private LiquidDeathDrops() {}

  public static DamageSource source(Level level) {
    // The damage type is looked up in the level's registry, so a datapack must define
    // thaumcraft:dissolve.
    return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DISSOLVE));
  }

  public static List<ItemStack> crystals(AspectAmounts aspects, RandomSource random) {
    var drops = new ArrayList<ItemStack>();
    for (Aspect aspect : aspects.aspects()) {
      int amount = aspects.amount(aspect);
      // Each aspect has a one-in-two chance to drop a crystal stack of up to about half its amount.
      if (!random.m_188499_() && amount > 0) {
        drops.add(
            TCItems.ESSENCE_CRYSTAL
                .get()
                .of(aspect, Math.max(1, (1 + random.m_188503_(amount)) / 2)));
      }
    }
    return drops;
  }

  public static void drops(LivingDropsEvent event) {
    LivingEntity entity = event.getEntity();
    // Extra drops are added only on the server and only for deaths from the dissolve type.
    if (entity.m_9236_().f_46443_ || !event.getSource().m_276093_(DISSOLVE)) {
      return;
    }
    LegacyEntityDrops.addTable(event, "legacy_mob_bonus/dissolution");
    // The crystals are rolled on the level's random from the dissolved entity's aspects and
    // dropped at its eye height, after the table's drops.
    Level level = entity.m_9236_();
    EntityAspects.resolve(entity).ifPresent(resolved -> {
      for (ItemStack crystal : crystals(resolved.aspects(), level.f_46441_))
        event.getDrops().add(
            new ItemEntity(level, entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), crystal));
    });
  }
}
