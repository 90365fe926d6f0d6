/*
 * Builds the registry of focus upgrades once, during class initialisation, from the
 * "focus_upgrades" definitions. Each row becomes an immutable upgrade indexed both by its
 * resource-location key and by a numeric wire id. Loading throws on a duplicate key or id, an id
 * outside short range, a malformed key or texture, an empty aspect list, or a rank outside 1 to 5.
 * The built-in constants are then looked up by key, so definitions that lack one of them stop the
 * class from loading. savedId maps a stored tag back to an id, preferring the key over the raw
 * number.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.data.AddonDefinitions;

public class FocusUpgrade {
    /**
     * Both maps keep insertion order, so values() returns upgrades in definition order.
     */
    private static final Map<String, FocusUpgrade> REGISTRY = new LinkedHashMap<>();
    private static final Map<Integer, FocusUpgrade> IDS = new LinkedHashMap<>();

    public static final FocusUpgrade POTENCY;
    public static final FocusUpgrade FRUGAL;
    public static final FocusUpgrade TREASURE;
    public static final FocusUpgrade ENLARGE;
    public static final FocusUpgrade ALCHEMISTS_FIRE;
    public static final FocusUpgrade ALCHEMISTS_FROST;
    public static final FocusUpgrade ARCHITECT;
    public static final FocusUpgrade EXTEND;
    public static final FocusUpgrade SILK_TOUCH;
    public static final FocusUpgrade FIREBALL;
    public static final FocusUpgrade FIREBEAM;
    public static final FocusUpgrade SCATTERSHOT;
    public static final FocusUpgrade ICE_BOULDER;
    public static final FocusUpgrade BAT_BOMBS;
    public static final FocusUpgrade DEVIL_BATS;
    public static final FocusUpgrade NIGHTSHADE;
    public static final FocusUpgrade SEEKER;
    public static final FocusUpgrade CHAIN_LIGHTNING;
    public static final FocusUpgrade EARTH_SHOCK;
    public static final FocusUpgrade VAMPIRE_BATS;
    public static final FocusUpgrade DOWSING;

    public final int id;
    public final String key;
    public final String path;
    public final List<String> aspects;
    private final String name;
    private final String description;
    private final String texture;
    private final Set<String> foci;
    private final Set<Integer> ranks;

    static {
        // Rows without an id are numbered from 21 upward, and next always moves past the highest
        // id seen so far; rows with ids absent, 30, absent receive 21, 30 and 31.
        int next = 21;
        for (JsonElement element : AddonDefinitions.load("focus_upgrades")) {
            JsonObject row = element.getAsJsonObject();
            int id = row.has("id") ? row.get("id").getAsInt() : next++;
            FocusUpgrade upgrade = new FocusUpgrade(row, id);
            // The key map is checked first; on a duplicate key the id map is left untouched, and
            // either clash aborts initialisation.
            if (REGISTRY.putIfAbsent(upgrade.key, upgrade) != null
                || IDS.putIfAbsent(id, upgrade) != null) {
                throw new IllegalArgumentException("Duplicate focus upgrade " + upgrade.key + " / " + id);
            }
            next = Math.max(next, id + 1);
        }
        // Built-in upgrades must be present in the loaded definitions
        POTENCY = require("thaumcraft:potency");
        FRUGAL = require("thaumcraft:frugal");
        TREASURE = require("thaumcraft:treasure");
        ENLARGE = require("thaumcraft:enlarge");
        ALCHEMISTS_FIRE = require("thaumcraft:alchemistsfire");
        ALCHEMISTS_FROST = require("thaumcraft:alchemistsfrost");
        ARCHITECT = require("thaumcraft:architect");
        EXTEND = require("thaumcraft:extend");
        SILK_TOUCH = require("thaumcraft:silktouch");
        FIREBALL = require("thaumcraft:fireball");
        FIREBEAM = require("thaumcraft:firebeam");
        SCATTERSHOT = require("thaumcraft:scattershot");
        ICE_BOULDER = require("thaumcraft:iceboulder");
        BAT_BOMBS = require("thaumcraft:batbombs");
        DEVIL_BATS = require("thaumcraft:devilbats");
        NIGHTSHADE = require("thaumcraft:nightshade");
        SEEKER = require("thaumcraft:seeker");
        CHAIN_LIGHTNING = require("thaumcraft:chainlightning");
        EARTH_SHOCK = require("thaumcraft:earthshock");
        VAMPIRE_BATS = require("thaumcraft:vampirebats");
        DOWSING = require("thaumcraft:dowsing");
    }

    private FocusUpgrade(JsonObject row, int id) {
        // Ids must fit a short (0 to 32767), the width savedId reads back from a tag without a
        // key.
        if (id < 0 || id > Short.MAX_VALUE) throw new IllegalArgumentException("Upgrade wire ID outside short range");
        this.id = id;
        this.key = row.get("key").getAsString();
        // Parsed only to reject a malformed key; the result is discarded.
        ResourceLocation.parse(this.key);
        // The default path swaps the colon for a dot, so "thaumcraft:potency" yields
        // "thaumcraft.potency" and the name key "focus.upgrade.thaumcraft.potency.name".
        this.path = row.has("path") ? row.get("path").getAsString() : this.key.replace(':', '.');
        this.name = row.has("name") ? row.get("name").getAsString() : "focus.upgrade." + this.path + ".name";
        this.description = row.has("description") ? row.get("description").getAsString()
            : "focus.upgrade." + this.path + ".text";
        // The texture is required and is validated here, but texture() parses the string again on
        // each call.
        this.texture = row.get("texture").getAsString();
        ResourceLocation.parse(this.texture);
        List<String> tags = new ArrayList<>();
        row.getAsJsonArray("aspects").forEach(tag -> tags.add(tag.getAsString()));
        // The copy keeps the public list unmodifiable and holds aspects in row order.
        this.aspects = List.copyOf(tags);
        if (this.aspects.isEmpty()) throw new IllegalArgumentException(
            "Focus upgrade must have a nonzero payment: " + this.key);
        Set<String> foci = new LinkedHashSet<>();
        // foci and ranks are optional; when either is missing its set stays empty, and offered
        // then returns false for every stack.
        if (row.has("foci")) row.getAsJsonArray("foci").forEach(focus -> foci.add(focus.getAsString()));
        this.foci = Set.copyOf(foci);
        Set<Integer> ranks = new LinkedHashSet<>();
        if (row.has("ranks")) row.getAsJsonArray("ranks").forEach(rank -> ranks.add(rank.getAsInt()));
        this.ranks = Set.copyOf(ranks);
        if (this.ranks.stream().anyMatch(rank -> rank < 1 || rank > 5)) {
            throw new IllegalArgumentException("Invalid focus upgrade rank " + this.key);
        }
    }

    public String nameKey() {
        return name;
    }

    public String descriptionKey() {
        return description;
    }

    public ResourceLocation texture() {
        return ResourceLocation.parse(texture);
    }

    /**
     * Throws on an unknown key instead of returning null, which is what makes a missing built-in
     * fail loudly.
     */
    public static FocusUpgrade require(String key) {
        FocusUpgrade value = REGISTRY.get(key);
        if (value == null) throw new IllegalArgumentException("Unknown upgrade " + key);
        return value;
    }

    /**
     * Unknown ids yield an empty Optional.
     */
    public static Optional<FocusUpgrade> byId(int id) {
        return Optional.ofNullable(IDS.get(id));
    }

    /**
     * Returns a new array on each call, so callers may change it without affecting the registry.
     */
    public static FocusUpgrade[] values() {
        return REGISTRY.values().toArray(FocusUpgrade[]::new);
    }

    /**
     * A tag that names a key is resolved through the registry, and an unknown key gives -1.
     * Without a key the stored short id comes back unchecked, so it may match no upgrade.
     */
    public static int savedId(CompoundTag tag) {
        if (tag.m_128441_("key")) {
            FocusUpgrade value = REGISTRY.get(tag.m_128461_("key"));
            return value == null ? -1 : value.id;
        }
        return tag.m_128448_("id");
    }

    /**
     * Both the focus item's registry name and the rank must be listed; an upgrade offered for rank
     * 3 on one focus is not offered at rank 2 or on another focus.
     */
    public boolean offered(ItemStack focus, int rank) {
        return foci.contains(ForgeRegistries.ITEMS.getKey(focus.m_41720_()).toString()) && this.ranks.contains(rank);
    }
}
