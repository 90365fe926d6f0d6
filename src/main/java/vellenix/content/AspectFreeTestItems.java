/*
 * Picks an item stack that has no aspects, for use as a fixture in behavior tests. Four preferred
 * items are tried first, then every item in the minecraft namespace, sorted by id string. The
 * first stack that passes the filter and whose aspects resolve empty, with a missing result
 * counted as empty, is logged and returned. If no item qualifies, an IllegalStateException is
 * thrown.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemStackAspects;

final class AspectFreeTestItems {
    private AspectFreeTestItems() {}

    static ItemStack create() {
        var candidates = Stream.concat(Stream.of(
                Items.f_42263_, Items.f_42127_, Items.f_151033_, Items.f_42751_),
                ForgeRegistries.ITEMS.getEntries().stream()
                        .filter(entry -> entry.getKey().m_135782_().m_135827_().equals("minecraft"))
                        .sorted(Comparator.comparing(entry -> entry.getKey().m_135782_().toString()))
                        .map(Map.Entry::getValue));
        // distinct() drops the preferred items when they appear again in the registry stream, and
        // findFirst() stops at the first item that qualifies.
        var stack = candidates.distinct().map(ItemStack::new)
                .filter(candidate -> !candidate.m_41619_())
                .filter(candidate -> ItemStackAspects.resolve(candidate).orElseGet(AspectAmounts::new).isEmpty())
                .findFirst().orElseThrow(() -> new IllegalStateException(
                        "No aspect-free vanilla item available for behavior test"));
        VelleNix.LOGGER.info("ASPECT_FREE_TEST_FIXTURE {}", ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        return stack;
    }
}
