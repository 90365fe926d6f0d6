/*
 * Void armor pieces. A private single-value material takes durability and defense from
 * VoidEquipment.Armor for each armor type and uses the void material as its repair ingredient.
 * Every other material value is a fixed constant. Each piece reports uncommon rarity and a warp of
 * 1, and picks one of two texture files. Self-repair runs only on the server, through the
 * inventory tick or the armor tick, so each stack is repaired along one of these two paths per
 * tick.
 */
package vellenix.content;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

public class VoidArmorItem extends ArmorItem implements RepairableItem, RunicGear, WarpingGear {
    /**
     * INSTANCE is the only value. Every VoidArmorItem passes it to the ArmorItem constructor.
     */
    private enum Material implements ArmorMaterial {
        INSTANCE;
        @Override public int m_266425_(ArmorItem.Type type) { return VoidEquipment.Armor.from(type).durability; }
        @Override public int m_7366_(ArmorItem.Type type) { return VoidEquipment.Armor.from(type).defense; }
        @Override public int m_6646_() { return 10; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11677_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(TCItems.material(MaterialType.VOID)); }
        @Override public String m_6082_() { return "thaumcraft:void"; }
        @Override public float m_6651_() { return 0F; }
        @Override public float m_6649_() { return 0F; }
    }

    public VoidArmorItem(VoidEquipment.Armor part) {
        super(Material.INSTANCE, part.type, new Item.Properties().m_41497_(Rarity.UNCOMMON));
    }

    @Override public Rarity m_41460_(ItemStack stack) { return Rarity.UNCOMMON; }
    @Override public int warp(ItemStack stack, Player player) { return 1; }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Leggings use texture file "2". Every other armor type uses "1".
        return "thaumcraft:textures/models/void_" + (m_266204_() == ArmorItem.Type.LEGGINGS ? "2" : "1") + ".png";
    }

    /**
     * The == test compares the exact stack object in this piece's slot, so an identical copy held
     * elsewhere is still repaired here. Entities that are not players always take this path.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Worn pieces are repaired by onArmorTick instead
        if (!level.f_46443_ && !(entity instanceof Player player && player.m_6844_(m_40402_()) == stack)) VoidEquipment.repair(stack, entity);
    }

    @Override
    public void onArmorTick(ItemStack stack, Level level, Player player) {
        // Repair happens only on the server, as it does in the inventory tick.
        if (!level.f_46443_) VoidEquipment.repair(stack, player);
    }
}
