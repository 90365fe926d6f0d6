/*
 * Holds fixed data for cultist gear: a Style grouping, one Armor constant per piece carrying its
 * registry path, texture name, legacy name, slot and style, plus single-instance ArmorMaterial and
 * Tier implementations that return constant numbers. Entity classes walk chosen Armor constants,
 * turn each into an item through TCEldritch.armor and place it in the equipment slot derived from
 * that constant's slot field. Nothing here holds mutable state.
 */
package vellenix.content;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class CultistEquipment {
    /**
     * Each Armor constant has exactly one Style; ROBE, PLATE and LEADER each cover helmet,
     * chestplate and leggings, while BOOTS is a single piece that both the knight and the leader
     * add to their sets.
     */
    public enum Style { ROBE, PLATE, LEADER, BOOTS }

    /**
     * Constructor arguments run in the order path, texture, legacy, slot, style, so keep that
     * order when adding pieces; the knight and leader list their constants explicitly, so a new
     * piece is not worn unless it is added to those arrays.
     */
    public enum Armor {
        ROBE_HELMET("cultist_robe_helmet", "cultistrobehelm", "ItemHelmetCultistRobe", ArmorItem.Type.HELMET, Style.ROBE),
        ROBE_CHEST("cultist_robe_chestplate", "cultistrobechest", "ItemChestplateCultistRobe", ArmorItem.Type.CHESTPLATE, Style.ROBE),
        ROBE_LEGS("cultist_robe_leggings", "cultistrobelegs", "ItemLeggingsCultistRobe", ArmorItem.Type.LEGGINGS, Style.ROBE),
        PLATE_HELMET("cultist_plate_helmet", "cultistplatehelm", "ItemHelmetCultistPlate", ArmorItem.Type.HELMET, Style.PLATE),
        PLATE_CHEST("cultist_plate_chestplate", "cultistplatechest", "ItemChestplateCultistPlate", ArmorItem.Type.CHESTPLATE, Style.PLATE),
        PLATE_LEGS("cultist_plate_leggings", "cultistplatelegs", "ItemLeggingsCultistPlate", ArmorItem.Type.LEGGINGS, Style.PLATE),
        LEADER_HELMET("cultist_leader_helmet", "cultistplateleaderhelm", "ItemHelmetCultistLeaderPlate", ArmorItem.Type.HELMET, Style.LEADER),
        LEADER_CHEST("cultist_leader_chestplate", "cultistplateleaderchest", "ItemChestplateCultistLeaderPlate", ArmorItem.Type.CHESTPLATE, Style.LEADER),
        LEADER_LEGS("cultist_leader_leggings", "cultistplateleaderlegs", "ItemLeggingsCultistLeaderPlate", ArmorItem.Type.LEGGINGS, Style.LEADER),
        BOOTS("cultist_boots", "cultistboots", "ItemBootsCultist", ArmorItem.Type.BOOTS, Style.BOOTS);

        public final String path;
        public final String texture;
        public final String legacy;
        public final ArmorItem.Type slot;
        public final Style style;

        Armor(String path, String texture, String legacy, ArmorItem.Type slot, Style style) {
            this.path = path;
            this.texture = texture;
            this.legacy = legacy;
            this.slot = slot;
            this.style = style;
        }
    }

    public enum FortressMaterial implements ArmorMaterial {
        INSTANCE;

        /**
         * Per-slot table with the chestplate highest at 640 and the helmet lowest at 440; the
         * switch lists all four slot types with no default branch.
         */
        @Override public int m_266425_(ArmorItem.Type type) {
            return switch (type) {
                case BOOTS -> 520;
                case LEGGINGS -> 600;
                case CHESTPLATE -> 640;
                case HELMET -> 440;
            };
        }

        /**
         * Second per-slot table: 3 for boots and helmet, 6 for leggings, 7 for chestplate, which
         * adds up to 19 across a full four-piece set.
         */
        @Override public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case BOOTS, HELMET -> 3;
                case LEGGINGS -> 6;
                case CHESTPLATE -> 7;
            };
        }

        @Override public int m_6646_() { return 25; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11677_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(new ItemLike[]{Items.f_42416_}); }
        /**
         * Returns a namespaced string under the thaumcraft namespace rather than one matching this
         * package.
         */
        @Override public String m_6082_() { return "thaumcraft:cultist_leader"; }
        @Override public float m_6651_() { return 0.0F; }
        @Override public float m_6649_() { return 0.0F; }
    }

    /**
     * The ingredient is built from TCItems.PRIMAL_CHARM.get() on every call, so that registry
     * object must already be available whenever this tier is queried.
     */
    public enum CrimsonTier implements Tier {
        INSTANCE;

        @Override public int m_6609_() { return 200; }
        @Override public float m_6624_() { return 8.0F; }
        @Override public float m_6631_() { return 3.5F; }
        @Override public int m_6604_() { return 4; }
        @Override public int m_6601_() { return 20; }
        @Override public Ingredient m_6282_() { return Ingredient.m_43929_(new ItemLike[]{TCItems.PRIMAL_CHARM.get()}); }
    }

    private CultistEquipment() {}
}
