/*
 * Chooses a potion's effect list: without the legacy list tag the ordinary effects pass through
 * unchanged; otherwise the stored legacy effects replace them, followed by what the potion utility
 * reads from the same tag.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionUtils;

public class LegacyPotionEffects {
   public static final String TAG = "tc4_legacy_potion_effects";

   private LegacyPotionEffects() {
   }

   public static List<MobEffectInstance> resolve(List<MobEffectInstance> ordinary, CompoundTag tag) {
      // NBT type 9 is a list and 10 a compound; a null tag or a missing list returns the caller's
      // own list object.
      if (tag == null || !tag.m_128425_("tc4_legacy_potion_effects", 9)) {
         return ordinary;
      }

      List<MobEffectInstance> result = new ArrayList<>();
      ListTag effects = tag.m_128437_("tc4_legacy_potion_effects", 10);

      for (int index = 0; index < effects.size(); index++) {
         // Entries that decode to null are skipped, so one bad entry does not stop the rest of the
         // list.
         MobEffectInstance effect = MobEffectInstance.m_19560_(effects.m_128728_(index));
         if (effect != null) {
            result.add(effect);
         }
      }

      result.addAll(PotionUtils.m_43573_(tag));
      return result;
   }
}
