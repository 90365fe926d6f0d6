/*
 * Builds the single Thaumcraft creative tab through a deferred register: the tab's listing lambda
 * first emits a hand-ordered run of wands, books, blocks, materials, foci, equipment and other
 * stacks, then appends every remaining item registered under the thaumcraft namespace, sorted by
 * full id. The hand-ordered part writes through a wrapper output that records each forwarded item
 * in a set, and the closing registry stream drops any item in that set, so an item already shown
 * in any variant is not repeated. Deepslate ore items join the sorted tail only when
 * DeepslateOreBlock.enabled() is true. Nothing registers until register is called with an event
 * bus.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

/** The Thaumcraft creative tab: a fixed listing first, then every remaining Thaumcraft item
 * sorted by registry id. */
public class TCCreativeTabs {

    /**
     * Deferred register for creative tabs in the thaumcraft namespace; its entries, THAUMCRAFT
     * included, take effect only after register(IEventBus) hands it to a bus.
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.f_279569_, "thaumcraft");

    /**
     * The builder runs inside a supplier, so config values and registry contents are read when the
     * listing lambda passed to m_257501_ is invoked, not at class load; the icon comes from
     * m_7968_ on the casting wand item.
     */
    public static final RegistryObject<CreativeModeTab> THAUMCRAFT = TABS.register("thaumcraft",
        () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.thaumcraft"))
            .m_257737_(() -> TCItems.CASTING_WAND.get().m_7968_())
            .m_257501_((params, out) -> {
                // Track items placed explicitly so the catch-all at the end skips them.
                Set<Item> added = new HashSet<>();
                // Wrapper between the listing code and out: stacks for which m_41619_ is true are
                // dropped without being recorded, and every other stack has its m_41720_ item put
                // in added before being forwarded with its visibility unchanged. Only this
                // two-argument method is overridden, so the single-argument adders used below
                // reach out through it, which is what lets the final registry pass see everything
                // listed here.
                CreativeModeTab.Output tab = new CreativeModeTab.Output() {
                    @Override public void m_246267_(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
                        if (!stack.m_41619_()) {
                            added.add(stack.m_41720_());
                            out.m_246267_(stack, visibility);
                        }
                    }
                };
                // Casting wands: three preset wands, rod and cap variants, plus the sceptre.
                CastingWandItem wand = TCItems.CASTING_WAND.get();
                // Because added holds items rather than stacks, this first wand stack is already
                // enough to keep the casting wand item out of the sorted tail.
                tab.m_246342_(wand.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, true));
                tab.m_246342_(wand.create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true));
                tab.m_246342_(wand.create(WandParts.Rod.SILVERWOOD, WandParts.Cap.THAUMIUM, false, true));
                // Each rod whose tag contains a colon is shown on an iron cap; rods whose tag has
                // no colon are skipped.
                for (WandParts.Rod rod : WandParts.Rod.values())
                    if (rod.tag.contains(":")) tab.m_246342_(wand.create(rod, WandParts.Cap.IRON, false, true));
                // Same colon filter for caps, each shown on a wood rod.
                for (WandParts.Cap cap : WandParts.Cap.values())
                    if (cap.tag.contains(":")) tab.m_246342_(wand.create(WandParts.Rod.WOOD, cap, false, true));
                // The sceptre uses the silverwood and thaumium pairing, like the third preset, but
                // passes true as the first flag instead of false.
                ItemStack sceptre = wand.create(WandParts.Rod.SILVERWOOD, WandParts.Cap.THAUMIUM, true, true);
                // Stores the integer 128 under tc4_metadata in the compound returned by m_41784_
                // before the stack is listed.
                sceptre.m_41784_().m_128405_("tc4_metadata", 128);
                tab.m_246342_(sceptre);
                // One item per wand component, looked up by the component's path.
                for (var component : WandComponent.all()) tab.m_246326_(TCItems.wandComponent(component.path()));
                tab.m_246326_(TCItems.THAUMONOMICON.get());
                // The cheat book is offered only when the server config spec is loaded and
                // allowCheatSheet is true; isLoaded is tested first so the option is not read
                // while the spec is unloaded, and in that case the entry is left out of this
                // explicit section.
                if (TCConfig.SERVER_SPEC.isLoaded() && TCConfig.SERVER.allowCheatSheet.get())
                    tab.m_246326_(TCItems.CHEAT_THAUMONOMICON.get());
                tab.m_246326_(TCItems.THAUMOMETER.get());
                tab.m_246326_(TCItems.SCRIBING_TOOLS.get());
                tab.m_246326_(TCItems.TABLE.get());
                tab.m_246326_(TCItems.ARCANE_WORKBENCH.get());
                tab.m_246326_(TCItems.FOCAL_MANIPULATOR.get());
                tab.m_246326_(TCItems.VIS_RELAY.get());
                tab.m_246326_(TCItems.WORKBENCH_CHARGER.get());
                tab.m_246326_(TCItems.WAND_PEDESTAL.get());
                tab.m_246326_(TCItems.WAND_PEDESTAL_FOCUS.get());
                tab.m_246326_(TCItems.NODE_STABILIZER.get());
                tab.m_246326_(TCItems.ADVANCED_NODE_STABILIZER.get());
                tab.m_246326_(TCItems.NODE_CONVERTER.get());
                tab.m_246326_(TCItems.AURA_NODE.get());
                tab.m_246326_(TCItems.ARCANE_STONE.get());
                tab.m_246326_(TCItems.ARCANE_STONE_BRICKS.get());
                tab.m_246326_(TCItems.ARCANE_STONE_SLAB.get());
                tab.m_246326_(TCItems.ARCANE_STONE_STAIRS.get());
                // One shard item per ShardType value, in declaration order; the same enum is
                // walked again further down for crystals.
                for (ShardType type : ShardType.values()) tab.m_246326_(TCItems.shard(type));
                // Material types whose creativeVisible() is false get no slot in this explicit
                // section.
                for (MaterialType type : MaterialType.values()) if (type.creativeVisible()) tab.m_246326_(TCItems.material(type));
                tab.m_246326_(TCItems.KNOWLEDGE_FRAGMENT.get());
                tab.m_246326_(TCItems.PRIMAL_CHARM.get());
                tab.m_246326_(TCItems.PRIMORDIAL_PEARL.get());
                tab.m_246326_(TCItems.MANA_BEAN.get());
                // One loot bag per LootBagItem.Kind value, in declaration order.
                for (LootBagItem.Kind kind : LootBagItem.Kind.values()) tab.m_246326_(TCItems.lootBag(kind));
                tab.m_246326_(TCItems.TAINTED_GOO.get());
                tab.m_246326_(TCItems.TAINTED_TENDRIL.get());
                tab.m_246326_(TCItems.NITOR.get());
                tab.m_246326_(TCItems.CRUCIBLE.get());
                tab.m_246326_(TCItems.BELLOWS.get());
                tab.m_246326_(TCItems.ARCANE_PEDESTAL.get());
                tab.m_246326_(TCItems.INFUSION_MATRIX.get());
                tab.m_246326_(TCItems.ALUMENTUM.get());
                tab.m_246326_(TCItems.ALCHEMY_FURNACE.get());
                tab.m_246326_(TCItems.ALEMBIC.get());
                tab.m_246326_(TCItems.ESSENTIA_RESERVOIR.get());
                tab.m_246326_(TCItems.ESSENTIA_MIRROR.get());
                tab.m_246326_(TCItems.WARDED_GLASS.get());
                tab.m_246326_(TCItems.ARCANE_PRESSURE_PLATE.get());
                tab.m_246326_(TCItems.ALCHEMICAL_CONSTRUCT.get());
                tab.m_246326_(TCItems.ADVANCED_ALCHEMICAL_CONSTRUCT.get());
                tab.m_246326_(TCItems.MNEMONIC_MATRIX.get());
                // Every tube item from TCArcane.essentiaTubes() is added in the order that call
                // yields them.
                TCArcane.essentiaTubes().forEach(tab::m_246326_);
                tab.m_246326_(TCItems.ESSENTIA_RESONATOR.get());
                tab.m_246326_(TCItems.ESSENTIA_JAR.get());
                tab.m_246326_(TCItems.VOID_JAR.get());
                tab.m_246326_(TCItems.JAR_LABEL.get());
                tab.m_246326_(TCItems.EMPTY_PHIAL.get());
                // one filled phial per aspect
                for (Aspect aspect : TCAspects.catalog().all()) tab.m_246342_(EssentiaPhialItem.filled(aspect));
                tab.m_246326_(TCItems.TAINT_FIBRES.get());
                tab.m_246326_(TCItems.TAINT_CRUST.get());
                tab.m_246326_(TCItems.TAINT_GRASS.get());
                tab.m_246326_(TCItems.TAINT_PLANT.get());
                tab.m_246326_(TCItems.TAINT_SPORE_STALK.get());
                tab.m_246326_(TCItems.TAINT_SOIL.get());
                tab.m_246326_(TCItems.FLESH_BLOCK.get());
                tab.m_246326_(TCItems.LESSER_VIS_AMULET.get());
                tab.m_246326_(TCItems.VIS_AMULET.get());
                // wisp essences and foci
                for (Aspect aspect : TCAspects.catalog().all())
                    tab.m_246342_(TCItems.WISP_ESSENCE.get().of(aspect));
                tab.m_246326_(TCItems.FOCUS_POUCH.get());
                tab.m_246326_(TCItems.SHOCK_FOCUS.get());
                tab.m_246326_(TCItems.FIRE_FOCUS.get());
                tab.m_246326_(TCItems.FROST_FOCUS.get());
                tab.m_246326_(TCItems.EXCAVATION_FOCUS.get());
                tab.m_246326_(TCItems.PECH_FOCUS.get());
                tab.m_246326_(TCItems.PORTABLE_HOLE_FOCUS.get());
                tab.m_246326_(TCItems.TRADE_FOCUS.get());
                tab.m_246326_(TCItems.WARDING_FOCUS.get());
                tab.m_246326_(TCItems.HELLBAT_FOCUS.get());
                tab.m_246326_(TCItems.PRIMAL_FOCUS.get());
                tab.m_246326_(TCItems.GOGGLES.get());
                tab.m_246326_(TCItems.ROBE_CHEST.get());
                tab.m_246326_(TCItems.ROBE_LEGS.get());
                tab.m_246326_(TCItems.ROBE_BOOTS.get());
                tab.m_246326_(TCItems.ZOMBIE_BRAIN.get());
                // A vanilla item from Items; only this explicit call can show it, since the tail
                // keeps only thaumcraft-namespace ids.
                tab.m_246326_(Items.f_42749_);
                tab.m_246326_(TCItems.nugget(NuggetType.QUICKSILVER));
                tab.m_246326_(TCItems.cluster(ClusterType.CINNABAR));
                tab.m_246326_(TCItems.nugget(NuggetType.THAUMIUM));
                tab.m_246326_(TCItems.nugget(NuggetType.VOID));
                tab.m_246326_(TCItems.cluster(ClusterType.IRON));
                tab.m_246326_(TCItems.cluster(ClusterType.GOLD));
                tab.m_246326_(TCItems.nugget(NuggetType.COPPER));
                tab.m_246326_(TCItems.cluster(ClusterType.COPPER));
                // Food, mundane bauble and runic bauble families each map one enum value to one
                // item, in declaration order.
                for (FoodType type : FoodType.values()) tab.m_246326_(TCItems.food(type));
                for (MundaneBaubleType type : MundaneBaubleType.values())
                    tab.m_246326_(TCItems.bauble(type));
                for (RunicBaubleType type : RunicBaubleType.values())
                    tab.m_246326_(TCItems.runicBauble(type));
                // Crystals reuse ShardType, giving one crystal per shard type.
                for (ShardType type : ShardType.values()) tab.m_246326_(TCItems.crystal(type));
                tab.m_246326_(TCItems.GREATWOOD_LOG.get());
                tab.m_246326_(TCItems.SILVERWOOD_LOG.get());
                tab.m_246326_(TCItems.GREATWOOD_LEAVES.get());
                tab.m_246326_(TCItems.SILVERWOOD_LEAVES.get());
                tab.m_246326_(TCItems.GREATWOOD_SAPLING.get());
                tab.m_246326_(TCItems.SILVERWOOD_SAPLING.get());
                // Woodwork items are looked up by each name TCArcane.woodworkNames() yields.
                for (String name : TCArcane.woodworkNames()) tab.m_246326_(TCItems.woodwork(name));
                for (MagicalPlantBlock.Kind kind : MagicalPlantBlock.Kind.values())
                    tab.m_246326_(TCItems.plant(kind));
                // thaumium/void tools and armour.
                for (ThaumiumToolType type : ThaumiumToolType.values()) tab.m_246326_(TCItems.tool(type));
                // Thaumium armour, then void tools and void armour, each one item per enum value.
                for (ThaumiumArmorType type : ThaumiumArmorType.values()) tab.m_246326_(TCItems.armor(type));
                for (VoidEquipment.Tool type : VoidEquipment.Tool.values()) tab.m_246326_(TCItems.voidTool(type));
                for (VoidEquipment.Armor type : VoidEquipment.Armor.values()) tab.m_246326_(TCItems.voidArmor(type));
                // Last explicit entry; the sorted registry tail after it must stay last so added
                // already holds every item listed above when its filter runs.
                tab.m_246342_(CrimsonBanner.item());
                // Catch-all: every remaining Thaumcraft item, sorted by registry id; deepslate ores only when enabled.
                ForgeRegistries.ITEMS.getEntries().stream()
                    .filter(e -> e.getKey().m_135782_().m_135827_().equals("thaumcraft"))
                    .sorted(Comparator.comparing(e -> e.getKey().m_135782_().toString()))
                    .map(Map.Entry::getValue)
                    .filter(item -> !(item instanceof DeepslateOreItem) || DeepslateOreBlock.enabled())
                    .filter(item -> !added.contains(item))
                    .forEach(tab::m_246326_);
            })
            .m_257652_());

    /**
     * Holder for static registrations only; never instantiated.
     */
    private TCCreativeTabs() {}

    /** Registers the deferred register on the given event bus. */
    public static void register(IEventBus bus) {
        // Until this runs, THAUMCRAFT has no registered value behind it.
        TABS.register(bus);
    }
}
