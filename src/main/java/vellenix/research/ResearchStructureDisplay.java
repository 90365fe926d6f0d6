/*
 * Maps certain structure stacks shown in research pages to a display model and translation key,
 * and builds the animated or preset items those pages draw. of matches exact item names and
 * metadata, literal turns the "slabWood" recipe into one item chosen by the clock, and node
 * supplies the aura node contents shown for NODE.
 */
package vellenix.research;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.content.AuraNodeType;
import vellenix.content.NodeJarData;

public enum ResearchStructureDisplay {
    EMPTY_SPACE("book_empty_space", "tc.book.structure.empty"),
    LAVA("book_lava", "block.minecraft.lava"),
    /**
     * NODE carries no model name, so model returns null for it.
     */
    NODE(null, "tc.book.structure.node");

    private final String model, translation;

    ResearchStructureDisplay(String model, String translation) {
        this.model = model;
        this.translation = translation;
    }

    public String model() { return this.model; }
    public String translation() { return this.translation; }

    public static Optional<ResearchStructureDisplay> of(ResearchDefinition.Stack stack) {
        // Stacks carrying NBT never map to a display.
        if (stack.nbt().isPresent()) return Optional.empty();
        var item = stack.key().item();
        var meta = stack.key().metadata();
        if (item.equals("Thaumcraft:blockHole") && meta == 15) return Optional.of(EMPTY_SPACE);
        if (item.equals("minecraft:lava") && meta == 0) return Optional.of(LAVA);
        if (item.equals("Thaumcraft:blockAiry") && meta == 5) return Optional.of(NODE);
        return Optional.empty();
    }

    // Cycles through the wooden slab variants once per second.
    public static Optional<ItemStack> literal(ResearchPage.Recipe recipe, long milliseconds) {
        if (recipe instanceof ResearchPage.Literal literal && literal.value().equals("slabWood")) {
            var items = List.of(Items.f_41914_, Items.f_41915_, Items.f_41916_, Items.f_41917_, Items.f_41918_, Items.f_41919_);
            // floorMod keeps the index within 0 to 5 even for negative times; e.g. 7500 ms gives 7
            // mod 6 = 1.
            return Optional.of(new ItemStack(items.get(Math.floorMod(milliseconds / 1000L, items.size()))));
        }
        return Optional.empty();
    }

    public static NodeJarData node() {
        var aspects = new AspectAmounts();
        // Each call builds new data with four aspects at 40 each.
        for (var tag : List.of("aer", "ignis", "terra", "aqua")) aspects.add(TCAspects.catalog().require(tag), 40);
        return new NodeJarData(aspects, AuraNodeType.NORMAL, null, "");
    }
}
