/*
 * Immutable description of one aspect whose compact constructor rejects bad tags, colors,
 * component counts and icon ids, so every instance meets those rules; the methods derive a display
 * name, a translation key and a texture location from the tag or icon.
 */
package vellenix.aspect;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * One Thaumcraft aspect.
 *
 * <p>Primal entries have an empty component list; compounds have exactly two
 * components.</p>
 */
public record Aspect(
        String tag,
        int color,
        List<String> components,
        String chatColor,
        int blendFactor,
        String icon
) {
    public Aspect(String tag, int color, List<String> components, String chatColor, int blendFactor) {
        this(tag, color, components, chatColor, blendFactor, null);
    }

    public Aspect {
        Objects.requireNonNull(tag);
        // A tag is an optional lowercase namespace plus colon, then a lowercase path of at least
        // one character, and is 64 characters at most.
        if (tag.length() > 64 || !tag.matches("(?:[a-z0-9_.-]+:)?[a-z0-9_/.-]+"))
            throw new IllegalArgumentException("Invalid aspect tag: " + tag);
        if (color < 0 || color > 0xFFFFFF)
            throw new IllegalArgumentException("Invalid RGB color");
        // Stores an unmodifiable copy; List.copyOf also throws on a null list or a null element.
        components = List.copyOf(components);
        if (!components.isEmpty() && components.size() != 2)
            throw new IllegalArgumentException("An aspect needs either zero or two components");
        Objects.requireNonNull(chatColor);
        // Parsed only so that an invalid id fails at construction rather than at texture lookup.
        if (icon != null)
            ResourceLocation.parse(icon);
    }

    public boolean isPrimal() {
        return components.isEmpty();
    }

    public String displayName() {
        // Drops any namespace and capitalises the first letter, so "thaumcraft:aer" gives "Aer";
        // without a colon indexOf is -1 and the whole tag is kept.
        String local = tag.substring(tag.indexOf(':') + 1);
        return local.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + local.substring(1);
    }

    public String descriptionKey() {
        return "tc.aspect." + tag;
    }

    public ResourceLocation texture() {
        if (icon != null)
            return ResourceLocation.parse(icon);
        // A tag without a colon is parsed under the thaumcraft namespace before the texture id is
        // built from it.
        var id = ResourceLocation.parse(tag.contains(":") ? tag : "thaumcraft:" + tag);
        return ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "textures/aspects/" + id.m_135815_() + ".png");
    }

    public static ResourceLocation texture(String tag) {
        return TCAspects.catalog().require(tag).texture();
    }

    /**
     * Uses the full tag, namespace included, and ignores icon.
     */
    public String texturePath() {
        return "textures/aspects/" + tag + ".png";
    }
}
