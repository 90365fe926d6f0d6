package vellenix.aspect.item;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lookups against the live Forge registries: item tags, and existence checks that drop aspect data
 * for content that is not installed.
 */
public class AspectRegistryTargets {
    private AspectRegistryTargets() {}

    /**
     * Reads the item's current tag bindings on every call, so it stays right after a tag reload;
     * ItemAspectResolver recognises the ItemTagLookup, indexes wildcard rules by tag and memoizes
     * the result per item until its tag cache is cleared.
     */
    public static ItemTagLookup itemTags() {
        return item -> {
            ResourceLocation key = ResourceLocation.m_135820_(item);
            Item value = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
            // A null key or an id with no registered item gives an empty set, never null.
            if (value == null) return Set.of();
            return value.m_204114_().m_203616_().map(tag -> tag.f_203868_().toString()).collect(Collectors.toSet());
        };
    }

    /**
     * Air counts as missing, as in EditorResources.validate.
     */
    public static boolean item(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        // The key is null-checked first. The air test compares the raw text, so only exactly
        // "minecraft:air" is excluded.
        return key != null && !id.equals("minecraft:air") && ForgeRegistries.ITEMS.containsKey(key);
    }

    public static boolean block(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        // Unlike item(), air is not excluded here.
        return key != null && ForgeRegistries.BLOCKS.containsKey(key);
    }

    public static boolean entity(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key != null && ForgeRegistries.ENTITY_TYPES.containsKey(key);
    }

    /**
     * Only "item", "block" and "entity" keys name registry entries; tag scopes such as "item_tag"
     * are kept, since tags are not bound yet when the editor files load.
     */
    public static boolean editor(String scope, String id) {
        return switch (scope) {
            case "item" -> item(id);
            case "block" -> block(id);
            case "entity" -> entity(id);
            // Every other scope, including unknown ones, passes.
            default -> true;
        };
    }
}
