/*
 * Defines four ore cluster kinds. Each pairs a numeric metadata value with a material name that
 * builds its path, texture and tag strings, and with a lazily supplied output item.
 */
package vellenix.content;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Ore clusters with their legacy metadata, texture, tag and output item. */
public enum ClusterType {
    IRON(16, "iron", () -> Items.f_42416_),
    COPPER(17, "copper", () -> Items.f_151052_),
    CINNABAR(21, "cinnabar", () -> TCItems.material(MaterialType.QUICKSILVER)),
    GOLD(31, "gold", () -> Items.f_42417_);

    private final int metadata;
    private final String material;
    /**
     * The Supplier delays the item lookup until output() is called, so CINNABAR's mod item is not
     * read while the enum initialises.
     */
    private final Supplier<Item> output;

    ClusterType(int metadata, String material, Supplier<Item> output) {
        this.metadata = metadata;
        this.material = material;
        this.output = output;
    }

    public int metadata() { return metadata; }
    /**
     * For IRON these give "iron_cluster", "clusteriron" and "forge:clusters/iron".
     */
    public String path() { return material + "_cluster"; }
    public String texture() { return "cluster" + material; }
    public String tag() { return "forge:clusters/" + material; }
    public Item output() { return output.get(); }
}
