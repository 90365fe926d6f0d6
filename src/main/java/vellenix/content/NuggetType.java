/*
 * Lists the nugget kinds, each with a metadata number, a registry path, a texture name, an
 * optional tag and a supplier for the larger material item. Copper passes a vanilla item supplier
 * and path directly. The other kinds go through the MaterialType constructor, which takes the path
 * from the material and looks up its item through TCItems.material.
 */
package vellenix.content;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum NuggetType {
    COPPER(1, "copper_nugget", "nuggetcopper", "copper_ingot", () -> Items.f_151052_, "forge:nuggets/copper"),
    QUICKSILVER(5, "quicksilver_drop", "nuggetquicksilver", MaterialType.QUICKSILVER, null),
    THAUMIUM(6, "thaumium_nugget", "nuggetthaumium", MaterialType.THAUMIUM, "forge:nuggets/thaumium"),
    VOID(7, "void_nugget", "nuggetvoid", MaterialType.VOID, "forge:nuggets/void");

    private final int metadata;
    private final String path;
    private final String texture;
    private final String tag;
    private final String materialPath;
    private final Supplier<Item> material;

    /**
     * Delegates to the full constructor and wraps the lookup in a lambda, so TCItems.material runs
     * only when materialItem is called, not while the enum is being initialised.
     */
    NuggetType(int metadata, String path, String texture, MaterialType material, String tag) {
        this(metadata, path, texture, material.path(), () -> TCItems.material(material), tag);
    }

    NuggetType(int metadata, String path, String texture, String materialPath,
               Supplier<Item> material, String tag) {
        this.metadata = metadata;
        this.path = path;
        this.texture = texture;
        this.materialPath = materialPath;
        this.material = material;
        this.tag = tag;
    }

    public int metadata() {
        return metadata;
    }

    public String path() {
        return path;
    }

    public String texture() {
        return texture;
    }

    /**
     * The supplier is evaluated on every call, so the item is looked up again each time and not
     * cached.
     */
    public Item materialItem() {
        return material.get();
    }

    public String materialPath() {
        return materialPath;
    }

    /**
     * QUICKSILVER passes a null tag, so its tag comes back empty; the other three return their
     * forge tag string.
     */
    public Optional<String> tag() {
        return Optional.ofNullable(tag);
    }
}
