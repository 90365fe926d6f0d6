/*
 * A game test that rebuilds the mod's creative tab once with the cheat-sheet config off and once
 * with it on. After each build it checks the displayed list against the "thaumcraft" item
 * registry, the search list, the wand, phial and essence variants and the crimson banner. It then
 * rebuilds again to confirm the list comes back the same. The config value is saved first and put
 * back in the finally block, and the tab is rebuilt there, so the shared test server keeps its
 * original tab contents even if an assertion throws.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

/** Verifies the creative tab contents against the item registry and the legacy variants. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class CreativeInventoryServerTests {
    @GameTest(template = "wand_test_empty")
    public static void creativeContentsCoverRegistryAndLegacyVariants(GameTestHelper test) {
        CreativeModeTab tab = TCCreativeTabs.THAUMCRAFT.get();
        ServerLevel level = test.m_177100_();
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(
            level.m_246046_(), true, level.m_9598_() // Test access makes admin-only entries visible.
        );
        // Saved so the finally block can restore the server's own value whichever pass fails.
        boolean originalCheatSetting = TCConfig.SERVER.allowCheatSheet.get();
        int itemCount = 0, variantCount = 0; // Overwritten by each pass; the last pass is reported.
        try {
            // Every check below runs under both cheat-sheet settings, because the tab contents
            // depend on it.
            for (boolean cheatSheet : new boolean[]{false, true}) {
                TCConfig.SERVER.allowCheatSheet.set(cheatSheet);
                tab.m_269498_(parameters); // Rebuild after changing the server's dynamic cheat-entry gate.
                // List.copyOf takes a fixed list of the current entries, so the rebuild at the end
                // of the pass compares against this snapshot and not a list that changes under it.
                List<ItemStack> visible = List.copyOf(tab.m_260957_()); // Contract for all CreativeModeTabs.
                variantCount = visible.size();
                itemCount = 0;
                for (ItemStack stack : visible) {
                    test.m_246336_(!stack.m_41619_() && stack.m_41613_() == 1,
                        "Every real tab entry is a single nonempty stack");
                }
                // Only items in the "thaumcraft" namespace are counted. Each one must match at
                // least one displayed stack by item alone, whatever its NBT.
                for (Map.Entry<ResourceKey<Item>, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
                    if (!entry.getKey().m_135782_().m_135827_().equals("thaumcraft")) continue;
                    itemCount++;
                    Item item = entry.getValue();
                    test.m_246336_(visible.stream().anyMatch(stack -> stack.m_150930_(item)),
                        "User-requested test access includes registered item " + entry.getKey().m_135782_());
                }
                // Vanilla's iron nugget is reused rather than registered under the mod's namespace.
                test.m_246336_(visible.stream().anyMatch(stack -> stack.m_150930_(Items.f_42749_))
                    && !ForgeRegistries.ITEMS.containsKey(ResourceLocation.parse("thaumcraft:iron_nugget")),
                    "Iron nuggets reuse vanilla identity in the actual tab");
                // Each displayed stack must have a search-list entry with the same item and the
                // same tags, so a wand variant with distinct NBT needs its own search entry.
                for (ItemStack stack : visible) {
                    test.m_246336_(tab.m_261235_().stream().anyMatch(search -> ItemStack.m_150942_(stack, search)),
                        "Every displayed NBT variant is searchable");
                }
                // Base wands are those whose rod and cap tags have no namespace colon. For
                // example, a rod of "greatwood" is a base wand, while "othermod:rod" is an addon
                // wand.
                List<ItemStack> wands = visible.stream().filter(stack -> stack.m_150930_(TCItems.CASTING_WAND.get())).toList();
                List<ItemStack> base = wands.stream().filter(stack -> {
                    CompoundTag data = stack.m_41784_();
                    return !data.m_128461_("rod").contains(":") && !data.m_128461_("cap").contains(":");
                }).toList();
                // The index loop below reads base.get(0..3), so it depends on this count being
                // four.
                test.m_246336_(base.size() == 4, "Exactly the four original creative wand variants");
                // Every registered addon rod and cap must also appear on some wand.
                for (WandParts.Rod rod : WandParts.Rod.values()) {
                    if (rod.tag.contains(":")) test.m_246336_(wands.stream().anyMatch(
                        stack -> stack.m_41784_().m_128461_("rod").equals(rod.tag)),
                        "Registered addon rod is available: " + rod.tag);
                }
                for (WandParts.Cap cap : WandParts.Cap.values()) {
                    if (cap.tag.contains(":")) test.m_246336_(wands.stream().anyMatch(
                        stack -> stack.m_41784_().m_128461_("cap").equals(cap.tag)),
                        "Registered addon cap is available: " + cap.tag);
                }
                // This applies to every wand, base or addon: the stored vis for each primal must
                // equal the wand's capacity.
                for (ItemStack stack : wands) for (Aspect rechargeAspect : TCAspects.catalog().primals()) {
                    test.m_246336_(TCItems.CASTING_WAND.get().vis(stack, rechargeAspect)
                        == TCItems.CASTING_WAND.get().capacity(stack), "Base and addon creative wands start full");
                }

                // The three arrays are matched by index with the order of the base list. For
                // example, index 2 expects a silverwood rod, a thaumium cap, tc4_metadata 54 and
                // no sceptre.
                String[] rods = {"wood", "greatwood", "silverwood", "silverwood"};
                String[] caps = {"iron", "gold", "thaumium", "thaumium"};
                int[] metadata = {0, 9, 54, 128};
                for (int i = 0; i < 4; i++) {
                    ItemStack stack = base.get(i);
                    CompoundTag data = stack.m_41783_();
                    // Rod, cap and legacy metadata follow the original order; only the last wand is a sceptre.
                    test.m_246336_(data.m_128461_("rod").equals(rods[i])
                        && data.m_128461_("cap").equals(caps[i])
                        && data.m_128451_("tc4_metadata") == metadata[i]
                        && WandParts.sceptre(data) == (i == 3), "Original creative wand data and order");
                    for (Aspect aspect : TCAspects.catalog().primals()) {
                        test.m_246336_(TCItems.CASTING_WAND.get().vis(stack, aspect) ==
                            TCItems.CASTING_WAND.get().capacity(stack), "Creative wands start full for every primal");
                    }
                }

                // Every aspect needs a single-aspect phial and wisp essence entry.
                for (Aspect aspect : TCAspects.catalog().all()) {
                    // For every aspect there must be some phial holding exactly that one aspect
                    // with eight units. The essence check below is the same, but with two units.
                    test.m_246336_(visible.stream().filter(stack -> stack.m_150930_(TCItems.ESSENTIA_PHIAL.get()))
                        .anyMatch(stack -> {
                            var aspects = TCItems.ESSENTIA_PHIAL.get().storedAspects(stack);
                            return aspects.size() == 1 && aspects.amount(aspect) == 8;
                        }),
                        "Creative phial contains eight units: " + aspect.tag());
                    test.m_246336_(visible.stream().filter(stack -> stack.m_150930_(TCItems.WISP_ESSENCE.get()))
                        .anyMatch(stack -> {
                            var aspects = TCItems.WISP_ESSENCE.get().storedAspects(stack);
                            return aspects.size() == 1 && aspects.amount(aspect) == 2;
                        }),
                        "Creative essence contains two units: " + aspect.tag());
                }

                // The banner must match CrimsonBanner.item() in both item and tags, not only be a
                // banner.
                test.m_246336_(visible.stream().anyMatch(stack ->
                    ItemStack.m_150942_(stack, CrimsonBanner.item())), "Native crimson banner is available");

                // Rebuilding must replace the tab contents rather than accumulating duplicates.
                List<ItemStack> firstPass = visible.stream().map(ItemStack::m_41777_).toList();
                tab.m_269498_(parameters);
                // A size mismatch after the rebuild means entries were added on top of the earlier
                // ones.
                test.m_246336_(firstPass.size() == tab.m_260957_().size(), "Repeated build does not append duplicate entries");
                int index = 0; // Compare the full ordered tab rather than an unordered multiset.
                // Stacks are compared in pairs by position, so a reordered list fails even if it
                // has the same contents.
                for (ItemStack stack : tab.m_260957_()) test.m_246336_(ItemStack.m_41728_(firstPass.get(index++), stack),
                    "Repeated build preserves ordering and NBT");
            }
            VelleNix.LOGGER.info("PASS creativeContentsCoverRegistryAndLegacyVariants: {} registered items, {} displayed variants",
                itemCount, variantCount);
            // The test passes only after both cheat-sheet passes finish without an assertion
            // failing.
            test.m_177412_();
        } finally {
            TCConfig.SERVER.allowCheatSheet.set(originalCheatSetting); // Restore the server config.
            tab.m_269498_(parameters); // Do not leave separately gated entries in the shared test JVM.
        }
    }
}
