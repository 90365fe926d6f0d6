/*
 * Defines a chestplate-slot armour item with fixed durability of 400 that reduces vis costs and
 * holds an essentia jar used as fuel. Using the item opens a HoverHarnessMenu on the server,
 * passing the hand so the client can build the same menu. The jar is read through HoverFuel both
 * by that menu and by the tooltip, which lists the jar's aspects. A client extension supplies a
 * custom armour model that is created once and re-prepared against the wearer's humanoid model
 * each time it is requested.
 */
package vellenix.content;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.network.NetworkHooks;

import vellenix.aspect.Aspect;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;
import vellenix.client.AspectTooltips;
import vellenix.client.ClientKnowledge;
import vellenix.client.HoverHarnessModel;

public class HoverHarnessItem extends ArmorItem
        implements RepairableItem, RunicGear, VisDiscountGear, LegacyHasteEnchantment.Harness {
    public HoverHarnessItem() {
        // Durability is set to 400 here and the getMaxDamage override below returns the same
        // value, so both paths agree.
        super(SpecialArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41503_(400));
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return 400;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Each extension instance keeps one lazily created model, so every render of this item
        // reuses it instead of allocating a model per frame.
        consumer.accept(new IClientItemExtensions() {
            private HoverHarnessModel model;

            @Override
            public Model getGenericArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                              HumanoidModel<?> original) {
                if (model == null) {
                    model = new HoverHarnessModel();
                }
                // The shared model is re-prepared on each request because the entity and original
                // humanoid model differ between wearers.
                model.prepare(entity, original);
                return model;
            }
        });
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        return Rarity.EPIC;
    }

    @Override
    public boolean allowHotbarRepair() {
        return false;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack material) {
        // Repair accepts the vanilla item in Items.f_42417_ first, then falls back to whatever the
        // armour material allows.
        return material.m_150930_(Items.f_42417_) ||
                super.m_6832_(stack, material);
    }

    @Override
    public int visDiscount(ItemStack stack, Player player, Aspect aspect) {
        // The air aspect gets a discount of 5, and every other aspect gets 2.
        return TCAspects.get(LegacyAspect.AIR).equals(aspect) ? 5 : 2;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String layer) {
        return "thaumcraft:textures/models/hoverharness.png";
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server opens the menu; the hand is written to the buffer so the client-side
        // HoverHarnessMenu constructor can read it back.
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider((id, inventory, player2) ->
                            new HoverHarnessMenu(id, inventory, hand),
                            Component.m_237115_("container.hoverharness")),
                    buffer -> buffer.m_130068_(hand));
        }
        // Returns the held stack on both sides, with a result that depends on whether the level is
        // client-side.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flags) {
        if (AspectTooltips.enabled()) {
            return;
        }
        // The harness stores its fuel jar as a separate stack, and only a stack whose item is an
        // EssentiaJarItem produces tooltip lines.
        ItemStack component = HoverFuel.jar(stack);
        if (component.m_41720_() instanceof EssentiaJarItem jar) {
            for (Aspect aspect : jar.storedAspects(component).aspects()) {
                // An aspect is shown by name and amount only when a client knowledge snapshot
                // exists and knows it; with no snapshot the orElse(false) branch shows the
                // unknown-aspect text.
                lines.add(ClientKnowledge.snapshot()
                        .map(snapshot -> snapshot.knows(aspect))
                        .orElse(false)
                        ? Component.m_237113_(aspect.displayName() + " x " + jar.storedAspects(component).amount(aspect))
                        : Component.m_237115_("tc.aspect.unknown"));
            }
        }
    }
}
