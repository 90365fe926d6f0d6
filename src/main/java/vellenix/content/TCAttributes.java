/*
 * Registers the mod's attributes, including one vis-cost attribute per bundled primal aspect, and
 * adds all of them to every entity type during attribute modification. Item and Curios events turn
 * held tools, worn armor and curios into additive modifiers through equipment and modifier, which
 * give each pair of slot and attribute a fixed UUID. Vis exhaustion uses the EXHAUSTION id in two
 * places: common setup attaches a 0.1 vis-cost modifier to both exhaustion effects, and a server
 * tick handler keeps one modifier sized from the stronger effect. register must receive the mod
 * bus, while the @SubscribeEvent handlers are found through the class annotation.
 */
package vellenix.content;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectDefinitions;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import top.theillusivec4.curios.api.event.CurioAttributeModifierEvent;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class TCAttributes {
    private static final DeferredRegister<Attribute> TYPES =
        DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "thaumcraft");

    public static final RegistryObject<Attribute> VIS_COST = attribute("vis_cost", 1, -100, 100);
    public static final RegistryObject<Attribute> POTENCY = attribute("potency", 0, 0, 1024);
    public static final RegistryObject<Attribute> WARP = attribute("warp", 0, 0, 100000);
    public static final RegistryObject<Attribute> RUNIC_SHIELD = attribute("runic_shield", 0, 0, 100000);
    /**
     * Keyed by aspect tag in primal order, and filled by the static block below during class
     * initialisation, before register can run.
     */
    public static final Map<String, RegistryObject<Attribute>> ASPECT_COSTS = new LinkedHashMap<>();
    public static final UUID EXHAUSTION = UUID.fromString("09bed956-f36d-4186-a09c-a8d958dcd8ee");

    static {
        for (Aspect aspect : AspectDefinitions.bundled().primals()) {
            // Registry names replace the tag's ':' with '.' and add "_vis_cost", so a tag "a:b"
            // becomes "a.b_vis_cost"; each starts at base 0.
            ASPECT_COSTS.put(aspect.tag(), attribute(aspect.tag().replace(':', '.') +
                "_vis_cost", 0, -100, 100));
        }
    }

    private TCAttributes() {
    }

    private static RegistryObject<Attribute> attribute(String name, double base, double min, double max) {
        // Each attribute gets the translation key "attribute.name.thaumcraft." followed by its
        // registry name, and keeps the given base, min and max.
        return TYPES.register(name, () -> new RangedAttribute("attribute.name.thaumcraft." + name, base, min, max)
            .m_22084_(true));
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        bus.addListener(TCAttributes::attach);
        // enqueueWork runs the loop as queued setup work; afterwards each exhaustion effect
        // carries a 0.1 additive vis-cost modifier under the EXHAUSTION id.
        bus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
            for (var effect : List.of(TCEffects.VIS_EXHAUST.get(), TCEffects.INFECTIOUS_VIS_EXHAUST.get())) {
                effect.m_19472_(VIS_COST.get(), EXHAUSTION.toString(), .1D,
                    AttributeModifier.Operation.ADDITION);
            }
        }));
    }

    private static void attach(EntityAttributeModificationEvent event) {
        // Every entity type in the event gets all attributes, the per-aspect ones included.
        for (var type : event.getTypes()) {
            event.add(type, VIS_COST.get());
            event.add(type, POTENCY.get());
            event.add(type, WARP.get());
            event.add(type, RUNIC_SHIELD.get());
            for (var attribute : ASPECT_COSTS.values())
                event.add(type, attribute.get());
        }
    }

    private static void modifier(BiConsumer<Attribute, AttributeModifier> add, String slot,
            Attribute attribute, double amount) {
        // A zero amount adds nothing, so gear that grants no bonus leaves no modifier.
        if (amount == 0)
            return;
        // The id comes from the slot string and the attribute's m_22087_ value, so the same slot
        // and attribute always give the same UUID, while different slots give different ones.
        var id = UUID.nameUUIDFromBytes(("thaumcraft:" + slot + ":" + attribute.m_22087_())
            .getBytes(StandardCharsets.UTF_8));
        add.accept(attribute, new AttributeModifier(id, "Thaumcraft equipment", amount,
            AttributeModifier.Operation.ADDITION));
    }

    private static void equipment(ItemStack stack, Player player, String slot,
            boolean wearable, boolean discount, BiConsumer<Attribute, AttributeModifier> add) {
        // Warp is added for any slot the caller passes, even when wearable is false.
        if (stack.m_41720_() instanceof WarpingGear gear)
            modifier(add, slot, WARP.get(), gear.warp(stack, player));
        if (!wearable)
            return;
        modifier(add, slot, RUNIC_SHIELD.get(), RunicGear.charge(stack));
        if (discount && stack.m_41720_() instanceof VisDiscountGear discountGear) {
            // A null aspect asks for the general discount, and each aspect modifier adds only its
            // difference from that. A general discount of 5 and an aspect discount of 8 give a vis
            // cost of -0.05 and an aspect cost of -0.03; an aspect equal to the general value adds
            // nothing.
            int general = discountGear.visDiscount(stack, player, null);
            modifier(add, slot, VIS_COST.get(), -general / 100D);
            for (var entry : ASPECT_COSTS.entrySet()) {
                int specific = discountGear.visDiscount(stack, player,
                    TCAspects.catalog().require(entry.getKey()));
                modifier(add, slot, entry.getValue().get(), -(specific - general) / 100D);
            }
        }
    }

    @SubscribeEvent
    public static void item(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        EquipmentSlot slot = event.getSlotType();
        // armor is true only for an ArmorItem sitting in its own slot.
        boolean armor = stack.m_41720_() instanceof ArmorItem item && item.m_40402_() == slot;
        // Skips armor in a slot that is not its own, and any non-armor item outside the hand
        // slots.
        if (!armor && (stack.m_41720_() instanceof ArmorItem ||
                slot.m_20743_() != EquipmentSlot.Type.HAND))
            return;
        // A stack whose tag holds an AttributeModifiers entry of type 9 gets none of these
        // modifiers.
        if (stack.m_41782_() && stack.m_41783_().m_128425_("AttributeModifiers", 9))
            return;
        if (slot.m_20743_() == EquipmentSlot.Type.HAND &&
                stack.m_41720_() instanceof CastingWandItem wand && wand.rod(stack).runes()) {
            modifier(event::addModifier, slot.m_20751_(), POTENCY.get(), 1D);
        }
        if (armor && TCConfig.SERVER.revival.armorToughness.get()) {
            Item armorItem = stack.m_41720_();
            double toughness;
            // The value depends on the armor class: 3 for fortress, 2 for void armor and robes, 1
            // for cultist leader pieces, and otherwise 0, which modifier drops.
            if (armorItem instanceof FortressArmorItem)
                toughness = 3D;
            else if (armorItem instanceof VoidArmorItem || armorItem instanceof VoidRobeArmorItem)
                toughness = 2D;
            else if (armorItem instanceof CultistArmorItem cultist
                    && cultist.definition().style == CultistEquipment.Style.LEADER)
                toughness = 1D;
            else
                toughness = 0D;
            modifier(event::addModifier, slot.m_20751_(), Attributes.f_22285_, toughness);
        }
        // Held items pass false for wearable and discount, so only their warp can apply, and warp
        // is dropped when the gear says it does not apply in this slot.
        equipment(stack, null, slot.m_20751_(), armor, armor, (attribute, modifier) -> {
            if (attribute == WARP.get() && stack.m_41720_() instanceof WarpingGear gear &&
                    !gear.warpAppliesInSlot(stack, slot)) {
                return;
            }
            event.addModifier(attribute, modifier);
        });
    }

    @SubscribeEvent
    public static void curio(CurioAttributeModifierEvent event) {
        var context = event.getSlotContext();
        // Only non-cosmetic necklace, ring and belt slots count.
        if (!List.of("necklace", "ring", "belt").contains(context.identifier()) || context.cosmetic())
            return;
        // Rings count at indexes 0 and 1, necklaces and belts only at index 0.
        int limit = context.identifier().equals("ring") ? 2 : 1;
        if (context.index() >= limit)
            return;
        ItemStack stack = event.getItemStack();
        // Slot strings such as "curio:ring:1" keep curio UUIDs apart from equipment-slot ones and
        // from each other; warp is tested as if the item were on the chest.
        equipment(stack, context.entity() instanceof Player player ? player : null,
            "curio:" + context.identifier() + ":" + context.index(), true, true,
            (attribute, modifier) -> {
                if (attribute == WARP.get() && stack.m_41720_() instanceof WarpingGear gear &&
                        !gear.warpAppliesInSlot(stack, EquipmentSlot.CHEST)) {
                    return;
                }
                event.addModifier(attribute, modifier);
            });
    }

    @SubscribeEvent
    public static void disease(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Runs only when the level's f_46443_ flag is clear.
        if (entity.m_9236_().f_46443_)
            return;
        var attribute = entity.m_21051_(VIS_COST.get());
        if (attribute == null)
            return;
        MobEffectInstance flu = entity.m_21124_(TCEffects.VIS_EXHAUST.get());
        MobEffectInstance phage = entity.m_21124_(TCEffects.INFECTIOUS_VIS_EXHAUST.get());
        // The penalty is (the higher m_19564_ of the two effects + 1) / 10, with an absent effect
        // counted as -1 so it never wins. Values 0 and 2 give 0.3, and no effect gives 0.
        double penalty = flu == null && phage == null ? 0 :
            (Math.max(flu == null ? -1 : flu.m_19564_(), phage == null ? -1 : phage.m_19564_()) + 1) / 10D;
        AttributeModifier old = attribute.m_22111_(EXHAUSTION);
        // An unchanged amount leaves the attribute untouched, so steady ticks make no change.
        if (old != null && old.m_22218_() == penalty)
            return;
        // The old modifier is removed before a new one goes in under the same EXHAUSTION id; a
        // zero penalty only removes it.
        if (old != null)
            attribute.m_22120_(EXHAUSTION);
        if (penalty != 0)
            attribute.m_22118_(new AttributeModifier(EXHAUSTION, "Thaumcraft vis exhaustion",
                penalty, AttributeModifier.Operation.ADDITION));
    }
}
