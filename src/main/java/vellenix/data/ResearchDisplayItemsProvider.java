/*
 * Gathers every distinct legacy item stack found in the research catalog, page and page-recipe
 * baselines, plus the outputs of infusion page recipes, and writes one display-item entry per
 * stack that names its modern item forms. The run method reads the two baseline directories from
 * system properties, builds a map of legacy item definitions and a map from legacy item and
 * metadata to modern item ids, then hands each candidate to convert. convert either fills a list
 * of modern variants or records a missing reason. The assembled document is decoded through
 * ResearchDisplayItems to log how many entries resolved and how many are pending, and the
 * undecoded JSON is what gets written.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Dynamic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.SharedConstants;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.content.GolemMaterial;
import vellenix.content.ShardType;
import vellenix.content.TCItems;
import vellenix.content.WandParts;
import vellenix.research.LegacyStackNbt;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchInfusionDisplay;
import vellenix.research.ResearchPageRecipes;

/**
 * Builds display items from every stack observed in recipes and research pages.
 */
public class ResearchDisplayItemsProvider implements DataProvider {
  /**
   * Pack output root; the generated file is resolved under its data-pack target.
   */
  private final PackOutput output;

  public ResearchDisplayItemsProvider(PackOutput output) {
    this.output = output;
  }

  /**
   * Runs the whole pipeline synchronously and returns the write future; an IOException from any
   * baseline read becomes a failed future instead of escaping.
   */
  @Override
  public CompletableFuture<?> m_213708_(CachedOutput cache) {
    // Both properties must be set: requireNonNull throws a NullPointerException, which the
    // IOException handler below does not catch.
    var outDir = Path.of(Objects.requireNonNull(System.getProperty("vellenix.legacyBaseline")));
    var researchDir = Path.of(Objects.requireNonNull(System.getProperty("vellenix.researchBaseline")));
    try {
      // Insertion order is kept so output entries follow scan order, and putIfAbsent keeps the
      // first JSON object seen for each identity.
      var candidates = new LinkedHashMap<ResearchDisplayItems.Identity, JsonObject>();
      // research-page-recipes.json is scanned here for embedded stacks and parsed again below for
      // its infusion outputs.
      for (var name : List.of("research-catalog.json", "research-pages.json",
          "research-page-recipes.json")) {
        collect(JsonParser.parseString(Files.readString(researchDir.resolve(name))), candidates);
      }
      var pageRecipes = ResearchPageRecipes
          .decode(JsonParser.parseString(Files.readString(researchDir.resolve("research-page-recipes.json")))
              .getAsJsonArray());
      // Infusion outputs get the same stack-shaped JSON that collect recognizes (item, metadata,
      // count, damageable, optional nbt), so convert treats them like scanned stacks; they never
      // replace a stack already found in the files.
      for (var entry : pageRecipes.entries().values()) {
        if (entry.definition() instanceof ResearchPageRecipes.Infusion infusion) {
          var stack = ResearchInfusionDisplay.output(infusion).stack();
          var synthetic = new JsonObject();
          synthetic.addProperty("item", stack.key().item());
          synthetic.addProperty("metadata", stack.key().metadata());
          synthetic.addProperty("count", stack.count());
          synthetic.addProperty("damageable", stack.damageable());
          stack.nbt().ifPresent(nbt -> synthetic.addProperty("nbt", nbt));
          candidates.putIfAbsent(ResearchDisplayItems.Identity.of(stack), synthetic);
        }
      }
      // Keyed by legacy item name; convert reads only has_subtypes from these, to decide whether a
      // wildcard expands over metadata.
      var itemDefinitions = new LinkedHashMap<String, JsonObject>();
      for (var element : JsonParser.parseString(Files.readString(outDir.resolve("item-definitions.json")))
          .getAsJsonArray()) {
        var item = element.getAsJsonObject();
        itemDefinitions.put(item.get("item").getAsString(), item);
      }
      // Keys join legacy item and metadata, e.g. legacy_item Thaumcraft:blockTable with metadata 1
      // gives key Thaumcraft:blockTable:1.
      var modItems = new LinkedHashMap<String, String>();
      for (var element : TCItemMappingProvider.definition().getAsJsonArray("items")) {
        var mapping = element.getAsJsonObject();
        modItems.put(mapping.get("legacy_item").getAsString()
            + ":" + mapping.get("metadata").getAsInt(), mapping.get("item").getAsString());
      }
      // These manual entries are put after the generated mapping, so they replace any generated
      // entry with the same key.
      modItems.put("Thaumcraft:blockWoodenDevice:8", "minecraft:black_banner");
      modItems.put("Thaumcraft:blockTable:1", "thaumcraft:research_table");
      modItems.put("Thaumcraft:ItemNugget:0", "minecraft:iron_nugget");
      modItems.put("tc4baselineprobe:copper_ingot:0", "minecraft:copper_ingot");
      modItems.put("tc4baselineprobe:copper_ore:0", "minecraft:copper_ore");
      // One entry per candidate, in candidate order; the map argument is named packRegistry inside
      // convert.
      var entries = new JsonArray();
      candidates.forEach(
          (id, stack) -> entries.add(convert(id, stack, itemDefinitions, modItems)));
      var root = new JsonObject();
      root.addProperty("format", 1);
      root.add("entries", entries);
      // An entry that has a missing value counts as pending in the log, one without counts as
      // resolved.
      var decoded = ResearchDisplayItems.decode(root);
      VelleNix.LOGGER.info("Book display migrations: {} identities, {} resolved, {} pending",
          decoded.entries().size(),
          decoded.entries().values().stream().filter(entry -> entry.missing().isEmpty()).count(),
          decoded.entries().values().stream().filter(entry -> entry.missing().isPresent()).count());
      return DataProvider.m_253162_(cache, root, output.m_247566_(PackOutput.Target.DATA_PACK)
          .resolve("thaumcraft/research_display_items/legacy.json"));
    } catch (IOException exception) {
      return CompletableFuture.failedFuture(exception);
    }
  }

  /**
   * Builds one entry holding the legacy identity, a variants array and two cycle flags that start
   * false. Several Thaumcraft items are special-cased and return early; otherwise a wildcard item
   * with subtypes picks a variant count, explicit mod NBT is checked against an allowed key set,
   * and each variant is mapped and checked against the Forge item registry. Unresolvable cases
   * return with a missing reason, except an unmapped golem material, which throws.
   */
  private JsonObject convert(ResearchDisplayItems.Identity identity, JsonObject legacy,
      Map<String, JsonObject> itemDefinitions, Map<String, String> packRegistry) {
    var root = new JsonObject();
    var id = new JsonObject();
    id.addProperty("item", identity.item());
    id.addProperty("metadata", identity.metadata());
    identity.nbt().ifPresent(nbt -> id.addProperty("nbt", nbt));
    root.add("legacy", id);
    var variants = new JsonArray();
    root.add("variants", variants);
    root.addProperty("cycle_damage", false);
    root.addProperty("cycle_count", false);

    boolean vanilla = identity.item().startsWith("minecraft:");
    // Metadata 32767 is what marks a stack as a wildcard throughout this method.
    boolean wildcard = identity.metadata() == 32767;
    // Taken from the scanned stack JSON, so an infusion output uses the value written in run.
    boolean damageable = legacy.get("damageable").getAsBoolean();
    var definition = itemDefinitions.get(identity.item());
    // An item absent from the definitions counts as having no subtypes.
    boolean subtypes = definition != null && definition.get("has_subtypes").getAsBoolean();
    // Only the wildcard-with-subtypes branch below raises this above one.
    int count = 1;

    // Discrete Thaumcraft aliases that need richer component mapping.
    if (identity.item().equals("Thaumcraft:ItemCompassStone")
        && identity.metadata() == 1 && identity.nbt().isEmpty()) {
      // Only metadata 1 without NBT gets here; the sinister stone variant is tagged with
      // LegacyActive true.
      var active = new CompoundTag();
      active.m_128379_("LegacyActive", true);
      var modern = new JsonObject();
      modern.addProperty("item", "thaumcraft:sinister_stone");
      modern.addProperty("tag", active.toString());
      variants.add(modern);
      return root;
    }
    if (identity.item().equals("Thaumcraft:ItemCrystalEssence") && identity.metadata() == 0) {
      // Absent NBT reads as an empty tag; any key other than Aspects leaves the entry pending, and
      // an empty tag is omitted from the variant.
      var legacyTag = identity.nbt().map(LegacyStackNbt::read).orElseGet(CompoundTag::new);
      if (!Set.of("Aspects").containsAll(legacyTag.m_128431_())) {
        root.addProperty("missing", "MOD_TAG_ADAPTER_REQUIRED");
        return root;
      }
      var modern = new JsonObject();
      modern.addProperty("item", "thaumcraft:essence_crystal");
      if (!legacyTag.m_128456_()) {
        modern.addProperty("tag", legacyTag.toString());
      }
      variants.add(modern);
      return root;
    }
    if (identity.item().equals("Thaumcraft:ItemGolemPlacer")) {
      var legacyTag = identity.nbt().map(LegacyStackNbt::read).orElseGet(CompoundTag::new);
      if (!Set.of("advanced", "core", "upgrades", "deco").containsAll(legacyTag.m_128431_())) {
        root.addProperty("missing", "MOD_TAG_ADAPTER_REQUIRED");
        return root;
      }
      // A wildcard expands over every GolemMaterial value, e.g. with five materials first is 0 and
      // last is 5, giving five variants; metadata 2 gives first 2 and last 3, one variant. Each
      // material must map to a registered item or generation throws.
      int first = wildcard ? 0 : identity.metadata();
      int last = wildcard ? GolemMaterial.values().length : first + 1;
      for (int material = first; material < last; material++) {
        String mappedItem = packRegistry.get(identity.item() + ":" + material);
        if (mappedItem == null || !ForgeRegistries.ITEMS.containsKey(
            new net.minecraft.resources.ResourceLocation(mappedItem))) {
          throw new IllegalStateException("Missing golem display material " + material);
        }
        var modern = new JsonObject();
        modern.addProperty("item", mappedItem);
        if (!legacyTag.m_128456_()) {
          modern.addProperty("tag", legacyTag.toString());
        }
        variants.add(modern);
      }
      // Only a wildcard golem cycles through its variants.
      root.addProperty("cycle_count", wildcard);
      return root;
    }
    if (identity.item().equals("Thaumcraft:blockMirror")
        && Set.of(0, 1, 6, 7).contains(identity.metadata())) {
      // The legacy metadata is carried into the tag as tc4_metadata alongside any existing keys.
      var tag = identity.nbt().map(LegacyStackNbt::read).orElseGet(CompoundTag::new);
      tag.m_128405_("tc4_metadata", identity.metadata());
      // 3 is the int tag type
      if (tag.m_128425_("linkDim", 3)) {
        // Legacy dimension ids -1, 0 and 1 gain a named linkDimension; any other id keeps only
        // linkDim.
        var dimension = switch (tag.m_128451_("linkDim")) {
          case -1 -> "minecraft:the_nether";
          case 0 -> "minecraft:overworld";
          case 1 -> "minecraft:the_end";
          default -> null;
        };
        if (dimension != null) {
          tag.m_128359_("linkDimension", dimension);
        }
      }
      var modern = new JsonObject();
      // Metadata 0 and 1 become the item mirror, 6 and 7 the essentia mirror.
      modern.addProperty("item", identity.metadata() < 6
          ? "thaumcraft:item_mirror" : "thaumcraft:essentia_mirror");
      modern.addProperty("tag", tag.toString());
      variants.add(modern);
      return root;
    }
    // A non-wildcard wand is rebuilt through the modern casting wand item from its rod, cap and
    // sceptre; a wildcard wand falls through to the generic path.
    if (identity.item().equals("Thaumcraft:WandCasting") && !wildcard) {
      var oldTag = identity.nbt().map(LegacyStackNbt::read).orElseGet(CompoundTag::new);
      if (oldTag.m_128441_("focus")) {
        root.addProperty("missing", "FOCUS_DISPLAY_ADAPTER_REQUIRED");
        return root;
      }
      var wandStack = TCItems.CASTING_WAND.get().create(
          WandParts.rod(oldTag), WandParts.cap(oldTag), WandParts.sceptre(oldTag), false);
      // Only primal aspect values present in the old tag are copied onto the new stack.
      for (var aspect : TCAspects.catalog().primals()) {
        if (oldTag.m_128441_(aspect.tag())) {
          wandStack.m_41784_().m_128405_(aspect.tag(), oldTag.m_128451_(aspect.tag()));
        }
      }
      wandStack.m_41784_().m_128405_("tc4_metadata", identity.metadata());
      var modern = new JsonObject();
      modern.addProperty("item", "thaumcraft:casting_wand");
      modern.addProperty("tag", wandStack.m_41783_().toString());
      variants.add(modern);
      return root;
    }

    // Wildcards over items with subtypes need a known variant count: vanilla items ask
    // LegacyItemMappingProvider, shards use the ShardType count, two items use fixed counts, and
    // any other item stays pending. A wildcard without subtypes keeps count one.
    if (wildcard && subtypes) {
      if (vanilla) {
        count = LegacyItemMappingProvider.variantCount(identity.item(), true);
      } else if (identity.item().equals("Thaumcraft:ItemShard")) {
        count = ShardType.values().length;
      } else if (identity.item().equals("Thaumcraft:blockCustomOre")) {
        count = 8;
      } else if (identity.item().equals("Thaumcraft:PrimalArrow")) {
        count = 6;
      } else {
        root.addProperty("missing", "UNIMPLEMENTED_VARIANTS");
        return root;
      }
    }
    CompoundTag explicitNbt = null;
    // Mod items with explicit NBT pass only if every tag key is in that item's allowed set; an
    // item with no allowed set, such as ItemResource at any metadata but 13, is always pending.
    // Vanilla NBT skips this check and goes through the data fixer instead.
    if (!vanilla && identity.nbt().isPresent()) {
      explicitNbt = identity.nbt().map(LegacyStackNbt::read).orElseThrow();
      Set<String> modGroup = switch (identity.item()) {
        case "Thaumcraft:ItemResource" -> identity.metadata() == 13 ? Set.of("Aspects") : Set.of();
        case "Thaumcraft:ItemEssence" -> Set.of("Aspects");
        case "Thaumcraft:BlockJarNodeItem" -> Set.of("Aspects", "nodetype", "nodemod", "nodeid");
        case "Thaumcraft:ItemChestplateRobe" -> Set.of("RS.HARDEN");
        case "Thaumcraft:ItemHelmetFortress" -> Set.of("goggles", "mask");
        case "Thaumcraft:blockWoodenDevice" ->
            identity.metadata() == 8 ? Set.of("color", "aspect") : Set.of();
        default -> Set.of();
      };
      if (modGroup.isEmpty() || !modGroup.containsAll(explicitNbt.m_128431_())) {
        root.addProperty("missing", "MOD_TAG_ADAPTER_REQUIRED");
        return root;
      }
    }
    for (int variantIndex = 0; variantIndex < count; variantIndex++) {
      // With a wildcard the loop index becomes the metadata, e.g. count 3 yields metadata 0, 1 and
      // 2.
      int metadata = wildcard ? variantIndex : identity.metadata();
      CompoundTag stack;
      if (vanilla) {
        stack =
            vanilla(identity.item(), metadata, identity.nbt().map(LegacyStackNbt::read).orElse(null));
      } else {
        // Damageable items look up metadata 0 and carry the real metadata as Damage, so one
        // mapping covers every damage value.
        String mappedItem = packRegistry.get(identity.item() + ":"
            + (damageable ? 0 : metadata));
        if (mappedItem == null) {
          // Replacing the array discards variants added in earlier iterations.
          root.add("variants", new JsonArray());
          root.addProperty("missing", "ITEM_NOT_IMPLEMENTED");
          return root;
        }
        stack = new CompoundTag();
        stack.m_128359_("id", mappedItem);
        var tag = explicitNbt == null ? new CompoundTag() : explicitNbt.m_6426_();
        if (damageable) {
          tag.m_128405_("Damage", metadata);
        }
        if (!tag.m_128456_()) {
          stack.m_128365_("tag", tag);
        }
      }
      var itemName = stack.m_128461_("id");
      var location = net.minecraft.resources.ResourceLocation.m_135820_(itemName);
      // A variant whose id does not parse, is air or is not registered drops all variants for this
      // entry.
      if (location == null || itemName.equals("minecraft:air")
          || !ForgeRegistries.ITEMS.containsKey(location)) {
        root.add("variants", new JsonArray());
        root.addProperty("missing", "NO_MODERN_ITEM_FORM");
        return root;
      }
      var modern = new JsonObject();
      modern.addProperty("item", itemName);
      // 10 is the compound tag type
      if (stack.m_128425_("tag", 10) && !stack.m_128469_("tag").m_128456_()) {
        modern.addProperty("tag", stack.m_128469_("tag").toString());
      }
      variants.add(modern);
    }
    // cycle_damage marks a damageable wildcard without subtypes, which has one variant with Damage
    // 0; cycle_count marks any wildcard with subtypes or damage.
    root.addProperty("cycle_damage", wildcard && !subtypes && damageable);
    root.addProperty("cycle_count", wildcard && (subtypes || damageable));
    return root;
  }

  /** Upgrades a legacy vanilla stack through the data fixer. */
  static CompoundTag vanilla(String item, int metadata, CompoundTag components) {
    // Builds the old stack layout (id, Count 1, Damage set to the metadata) that the fixer
    // expects; a potion with no NBT still gets an empty tag.
    var legacy = new CompoundTag();
    legacy.m_128359_("id", item);
    legacy.m_128344_("Count", (byte) 1);
    legacy.m_128376_("Damage", (short) metadata);
    if (components != null) {
      legacy.m_128365_("tag", components.m_6426_());
    } else if (item.equals("minecraft:potion")) {
      legacy.m_128365_("tag", new CompoundTag());
    }
    // Upgrades the stack from data version 99 to the running game's current version and casts the
    // result back to a CompoundTag.
    var converted =
        DataFixers.m_14512_().update(References.f_16782_, new Dynamic<>(NbtOps.f_128958_,
            legacy), 99, SharedConstants.m_183709_().m_183476_().m_193006_());
    return (CompoundTag) converted.getValue();
  }

  /**
   * Walks the JSON tree depth-first; any object with item, metadata, count and damageable becomes
   * a candidate, and its children are still searched, so nested stacks are found too.
   */
  private static void collect(JsonElement element,
      Map<ResearchDisplayItems.Identity, JsonObject> candidates) {
    if (element.isJsonArray()) {
      element.getAsJsonArray().forEach(value -> collect(value, candidates));
    } else if (element.isJsonObject()) {
      var object = element.getAsJsonObject();
      if (object.has("item") && object.has("metadata") && object.has("count")
          && object.has("damageable")) {
        candidates.putIfAbsent(ResearchDisplayItems.Identity.decode(object), object);
      }
      object.entrySet().forEach(entry -> collect(entry.getValue(), candidates));
    }
  }

  @Override
  public String m_6055_() {
    return "TC4 book display item migrations and pending dependencies";
  }
}
