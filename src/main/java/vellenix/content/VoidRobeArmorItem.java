/*
 * Defines a dyeable armour item whose four pieces share one private enum material. The material
 * sets per-slot durability and defence, uses void metal as the repair ingredient and gives no
 * toughness or knockback resistance. The colour lives in the stack's display tag, with a fixed
 * default when none is set. Self-repair goes through VoidEquipment.repair from two callbacks that
 * split the work: the inventory tick handles carried stacks and stacks held by non-players and
 * skips the instance a player wears, which the armour tick handles instead. Using the item on the
 * cauldron block it checks for clears the dye, and client rendering comes from VoidRobeExtensions.
 */
package vellenix.content;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.aspect.Aspect;
import vellenix.client.VoidRobeExtensions;

/**
 * Dyeable void robe armour. Every piece gives a 5% vis discount and 2 warp, the helmet
 * also reveals nodes and in-game popups, and damaged pieces slowly repair themselves.
 */
public class VoidRobeArmorItem extends ArmorItem implements DyeableLeatherItem, RepairableItem,
        RunicGear, VisDiscountGear, WarpingGear, RevealingGear {
    private enum Material implements ArmorMaterial {
        INSTANCE;

        @Override
        public int m_266425_(ArmorItem.Type type) {
            return switch (type) {
                // Durability is ten times a base of 11, 16, 15 or 13, giving the same 110, 160,
                // 150 and 130 as the durability values in VoidEquipment.Armor.
                case HELMET -> 11 * 10;
                case CHESTPLATE -> 16 * 10;
                case LEGGINGS -> 15 * 10;
                case BOOTS -> 13 * 10;
            };
        }

        @Override
        public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                // These match the defence values in VoidEquipment.Armor: 3, 7, 6 and 3.
                case HELMET -> 3;
                case CHESTPLATE -> 7;
                case LEGGINGS -> 6;
                case BOOTS -> 3;
            };
        }

        @Override
        public int m_6646_() {
            return 10;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11678_;
        }

        @Override
        public Ingredient m_6230_() {
            // Repair on an anvil takes the void material item.
            return Ingredient
                    .m_43929_(TCItems.material(MaterialType.VOID));
        }

        @Override
        public String m_6082_() {
            return "thaumcraft:void_robe";
        }

        @Override
        public float m_6651_() {
            // Toughness here and knockback resistance below are both zero, so the pieces give
            // plain defence only.
            return 0.0f;
        }

        @Override
        public float m_6649_() {
            return 0.0f;
        }
    }

    public VoidRobeArmorItem(ArmorItem.Type type) {
        // EPIC rarity is set on the properties, and the override below returns it without looking
        // at the stack.
        super(Material.INSTANCE, type,
                new Item.Properties().m_41497_(Rarity.EPIC));
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        return Rarity.EPIC;
    }

    /** Always rendered with the enchantment glint. */
    @Override
    public boolean m_41113_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_41121_(ItemStack stack) {
        // Reads display.color when the display compound exists and contains it; otherwise returns
        // 0x6A3880, so an undyed piece still has a colour.
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128441_("color")
                ? display.m_128451_("color") : 0x6A3880;
    }

    @Override
    public int visDiscount(ItemStack stack, Player player, Aspect aspect) {
        // Returns a flat 5 for every aspect and player; the arguments are not read.
        return 5;
    }

    @Override
    public int warp(ItemStack stack, Player player) {
        // Returns a flat 2 per piece, whoever wears it.
        return 2;
    }

    @Override
    public boolean showNodes(ItemStack stack, LivingEntity wearer) {
        // Only the helmet reveals nodes here and popups below; the other slots return false.
        return this.m_266204_() == ArmorItem.Type.HELMET;
    }

    @Override
    public boolean showIngamePopups(ItemStack stack, LivingEntity wearer) {
        return this.m_266204_() == ArmorItem.Type.HELMET;
    }

    /** Repairs while carried; a worn piece is left to {@link #onArmorTick} so it heals only once. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        // Runs on the server only. A holder that is not a player always reaches repair. For a
        // player, the stack is skipped when it is the very instance, by identity rather than
        // equality, in this piece's equipment slot, so a worn chestplate at tick 20 heals once
        // through onArmorTick instead of twice.
        if (!level.f_46443_ && (!(holder instanceof Player player) || player.m_6844_(m_40402_()) != stack)) {
            VoidEquipment.repair(stack, holder);
        }
    }

    @Override
    public void onArmorTick(ItemStack stack, Level level, Player player) {
        // Handles the worn piece in the repair split; client calls are ignored, so damage changes
        // only on the server.
        if (!level.f_46443_) {
            VoidEquipment.repair(stack, player);
        }
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity wearer, EquipmentSlot slot,
                                  String layer) {
        // A null layer selects void_robe_armor_overlay.png; any non-null layer selects
        // void_robe_armor.png.
        return "thaumcraft:textures/models/void_robe_armor"
                + (layer == null ? "_overlay" : "") + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new VoidRobeExtensions());
    }

    /** Using the robe on a water cauldron washes out its dye and uses up one water level. */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        // Any other block returns PASS, so normal use handling continues.
        if (!state.m_60713_(Blocks.f_152476_)) {
            return InteractionResult.PASS;
        }
        // Clearing the dye, lowering the fill level and updating neighbours for comparators happen
        // only on the server; the update after lowering lets comparators read the new level.
        if (!level.f_46443_) {
            this.m_41123_(stack);
            LayeredCauldronBlock.m_153559_(state, level, pos);
            level.m_46717_(pos, state.m_60734_());
        }
        // Returns success on the client and consume on the server, so both sides treat the use as
        // handled.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
    }
}
