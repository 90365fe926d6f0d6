/*
 * Sets up a plate-armored cultist. Its attributes take the shared cultist base with one value
 * raised to 36. At spawn it is dressed in the plate set plus boots, and a difficulty-weighted roll
 * picks its weapon. A later step may enchant whatever the main hand holds.
 */
package vellenix.content;

import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

public class CultistKnightEntity extends CultistEntity {
    public CultistKnightEntity(EntityType<? extends CultistKnightEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return CultistEntity.cultistAttributes().m_22268_(Attributes.f_22276_, 36.0D);
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        // Each piece lands in the slot derived from its own slot type, so the order of this array
        // does not matter.
        for (CultistEquipment.Armor armor : new CultistEquipment.Armor[] {
                CultistEquipment.Armor.PLATE_HELMET, CultistEquipment.Armor.PLATE_CHEST,
                CultistEquipment.Armor.PLATE_LEGS, CultistEquipment.Armor.BOOTS }) {
            m_8061_(armor.slot.m_266308_(), new ItemStack(TCEldritch.armor(armor)));
        }
        // Rare weapon branch with a 5% chance on HARD and 1% otherwise; one in five of those rolls
        // gets the void sword and robe helmet, so on HARD that outcome is 1% overall.
        if (random.m_188501_() < (m_9236_().m_46791_() == Difficulty.HARD ? 0.05F : 0.01F)) {
            if (random.m_188503_(5) == 0) {
                m_8061_(EquipmentSlot.MAINHAND, new ItemStack(TCItems.voidTool(VoidEquipment.Tool.SWORD)));
                m_8061_(EquipmentSlot.HEAD, new ItemStack(TCEldritch.armor(CultistEquipment.Armor.ROBE_HELMET)));
            } else {
                m_8061_(EquipmentSlot.MAINHAND, new ItemStack(TCItems.tool(ThaumiumToolType.SWORD)));
                // Only this branch can replace the plate helmet, setting the head slot to
                // ItemStack.f_41583_.
                if (random.m_188499_()) m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            }
        } else m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
    }

    @Override
    protected void m_213946_(RandomSource random, DifficultyInstance difficulty) {
        float factor = difficulty.m_19057_();
        // Skipped when the main hand is empty. Example: a factor of 0.5 gives a 12.5% chance, and
        // a draw of 10 yields level (int)(5 + 0.5 * 10) = 10.
        if (!m_21205_().m_41619_() && random.m_188501_() < 0.25F * factor) {
            m_8061_(EquipmentSlot.MAINHAND, EnchantmentHelper.m_220292_(random, m_21205_(), (int)(5.0F + factor * random.m_188503_(18)), false));
        }
    }
}
