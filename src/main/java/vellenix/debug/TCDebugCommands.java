/*
 * Builds the /tcdebug command tree, attaching subtrees and verify commands from the other debug
 * classes, and implements a few checks of its own: bucket fluids used for tooltips, a readout of
 * server config values, a report on the loaded environment, and checks on the iron nugget item.
 * Only register touches the dispatcher, and the private handlers are reached solely through its
 * executes lambdas. Each handler replies through the command source and returns the command
 * result: 1 for a pass, 0 for a reported failure, or a count in the bucket check.
 */
package vellenix.debug;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.EmptyFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.compat.BucketTooltipFluids;
import vellenix.config.TCConfig;

/** Registers the /tcdebug command tree and its environment, config and compatibility checks. */
public class TCDebugCommands {
    private TCDebugCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // The requires check with level 2 sits on the root, so every branch below inherits it.
        // Trees that parse item arguments receive the event's build context, and
        // OuterMazeDebugCommands contributes two subtrees, one for each boolean flag.
        event.getDispatcher().register(Commands.m_82127_("tcdebug")
                .requires(source -> source.m_6761_(2))
                .then(RecordingDebugCommands.tree())
                .then(Commands.m_82127_("verify_recording")
                        .executes(context -> RecordingDebugCommands.verify(context.getSource())))
                .then(WarpDebugCommands.tree())
                .then(OreSurveyCommand.tree())
                .then(OuterMazeDebugCommands.tree(false))
                .then(OuterMazeDebugCommands.tree(true))
                .then(AspectDebugCommands.tree())
                .then(AspectTableExportCommand.tree())
                .then(KnowledgeDebugCommands.tree())
                .then(KnowledgeSyncDebugCommands.tree())
                .then(EntityAspectDebugCommands.tree())
                .then(ItemAspectDebugCommands.tree(event.getBuildContext()))
                .then(ItemBaseAspectDebugCommands.tree(event.getBuildContext()))
                .then(StackAspectDebugCommands.tree(event.getBuildContext()))
                .then(PotionAspectDebugCommands.tree())
                .then(BlockScanDebugCommands.tree())
                .then(ScanSessionDebugCommands.tree())
                .then(ScanAimingDebugCommands.tree())
                .then(ShardDebugCommands.tree())
                .then(ThaumometerDebugCommands.tree())
                .then(ResearchDebugCommands.tree())
                .then(RecipeAspectDebugCommands.tree())
                .then(Commands.m_82127_("environment")
                        .executes(context -> environment(context.getSource())))
                .then(Commands.m_82127_("verify_crab_vent")
                        .executes(context -> CrabVentChecks.verify(context.getSource())))
                .then(Commands.m_82127_("verify_report0919_1")
                        .executes(context -> WaterloggedNodeAndChestChecks.verify(context.getSource())))
                .then(Commands.m_82127_("verify_report0919_2")
                        .executes(context -> BiomeConversionAndRiderChecks.verify(context.getSource())))
                .then(Commands.m_82127_("verify_jei_aspects")
                        .executes(context -> JeiAspectChecks.verify(context.getSource())))
                .then(Commands.m_82127_("config")
                        .executes(context -> config(context.getSource())))
                .then(Commands.m_82127_("verify_bucket_tooltips")
                        .executes(context -> verifyBucketTooltips(context.getSource())))
                .then(Commands.m_82127_("verify_0918_1")
                        .executes(context -> VoidWarpAndJarChecks.verify(context.getSource())))
                .then(Commands.m_82127_("verify_0918_2")
                        .executes(context -> InfusionRepeatAndEntityChecks.verify(context.getSource())))
                .then(Commands.m_82127_("verify_addon_assets")
                        .executes(context -> AddonAssetDebugChecks.verify(context.getSource())))
                .then(Commands.m_82127_("verify_iron")
                        .executes(context -> verifyIron(context.getSource()))));
    }

    private static int verifyBucketTooltips(CommandSourceStack source) {
        int count = 0;
        List<String> missing = new ArrayList<>();
        // The null case is checked first and on its own: forTooltip(null) must return exactly the
        // constant that the message calls EMPTY.
        if (BucketTooltipFluids.forTooltip(null) != Fluids.f_76191_) {
            throw new IllegalStateException("Null tooltip fluid must become EMPTY");
        }
        // Walks every registered item, but only BucketItem instances are counted and checked.
        for (Item item : ForgeRegistries.ITEMS) {
            if (item instanceof BucketItem bucket) {
                count++;
                Fluid raw = bucket.getFluid();
                Fluid safe = BucketTooltipFluids.forTooltip(raw);
                // A null fluid is recorded for the report instead of failing the check. A non-null
                // fluid must come back from forTooltip as the identical instance.
                if (raw == null) missing.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
                else if (raw != safe) throw new IllegalStateException("Valid bucket fluid changed");
                // Builds and discards a 1000-unit FluidStack for each non-empty fluid, so what
                // matters is only whether construction throws.
                if (!(safe instanceof EmptyFluid)) new FluidStack(safe, 1_000);
            }
        }
        String report = "Bucket tooltip validation passed: buckets=" + count + ", null fluids=" + missing;
        source.m_288197_(() -> Component.m_237113_(report), false);
        // Returns the bucket count, so the command result is 0 when no BucketItem is registered,
        // even though the check passed.
        return count;
    }

    private static int config(CommandSourceStack source) {
        var settings = TCConfig.SERVER;
        // Mixes raw config values read through get() with derived accessors; the units in the text
        // (ticks, ms, cVis) label each accessor's value.
        source.m_288197_(() -> Component.m_237113_(
                "research=" + settings.researchDifficulty.get()
                        + "; nodes=" + settings.nodeRarity.get()
                        + "; special=" + settings.specialNodeRarity()
                        + "; golem=" + settings.golemDelayTicks() + " ticks/"
                        + settings.golemIgnoreMilliseconds() + " ms"
                        + "; runic=" + settings.shieldRechargeMilliseconds() + " ms/"
                        + settings.shieldWaitTicks() + " ticks/"
                        + settings.shieldCostCentiVis() + " cVis"), false);
        return 1;
    }

    private static int environment(CommandSourceStack source) {
        // Each orElseThrow makes the command fail when that mod id is not loaded, and this happens
        // before any message is sent.
        String thaumcraftVersion = ModList.get().getModContainerById("thaumcraft").orElseThrow()
                .getModInfo().getVersion().toString();
        source.m_288197_(() -> Component.m_237110_(
                "commands.thaumcraft.debug.environment",
                thaumcraftVersion,
                source.m_81372_().m_46472_().m_135782_().toString(),
                source.m_81377_().m_7416_(),
                ModList.get().getModContainerById("curios").orElseThrow()
                        .getModInfo().getVersion().toString()), false);
        return 1;
    }

    private static int verifyIron(CommandSourceStack source) {
        String problem = null;
        // Three checks run in order, and only the first failing one is reported. The item in
        // Items.f_42749_ must be registered as minecraft:iron_nugget, must carry the forge
        // nuggets/iron tag, and must not be duplicated by a registered thaumcraft:iron_nugget.
        if (!ResourceLocation.fromNamespaceAndPath("minecraft", "iron_nugget").equals(
                ForgeRegistries.ITEMS.getKey(Items.f_42749_))) {
            problem = "unexpected canonical iron nugget";
        } else if (!new ItemStack(Items.f_42749_).m_204117_(Tags.Items.NUGGETS_IRON)) {
            problem = "missing forge:nuggets/iron";
        } else if (ForgeRegistries.ITEMS.containsKey(ResourceLocation.fromNamespaceAndPath("thaumcraft", "iron_nugget"))) {
            problem = "duplicate thaumcraft:iron_nugget";
        }
        if (problem != null) {
            // Both outcomes use translation keys, and on failure the problem text is passed as the
            // only argument.
            source.m_81352_(Component.m_237110_("commands.thaumcraft.debug.iron.fail", problem));
            return 0;
        }
        source.m_288197_(() -> Component.m_237115_("commands.thaumcraft.debug.iron.pass"), false);
        return 1;
    }
}
