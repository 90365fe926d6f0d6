/*
 * Reports whether an item, block or entity gets its aspects only from the inference data set. The
 * constructor splits each of the item, block and entity aspect directories by resource id. The
 * entry whose id equals RESOURCE feeds the inferred resolver, table or set, and every other entry
 * feeds the authored one. Each query asks both sides with the same inputs.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.item.BlockAspectTable;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectResolver;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.sync.AspectDataSet;

public class AdvancedAspectSources {
    /**
     * Resource id that marks a data file as inferred rather than authored. It is matched by exact
     * string equality in all three directories.
     */
    public static final String RESOURCE = "thaumcraft:advanced_inference";
    private final ItemAspectResolver authoredItems;
    private final ItemAspectResolver inferredItems;
    private final BlockAspectTable authoredBlocks;
    private final BlockAspectTable inferredBlocks;
    private final Set<String> authoredEntities = new HashSet<>();
    private final Set<String> inferredEntities = new HashSet<>();

    public AdvancedAspectSources(AspectDataSet files, AspectCatalog catalog) {
        List<ItemAspectRule> authored = new ArrayList<>();
        List<ItemAspectRule> inferred = new ArrayList<>();
        // key->true lets decodeKnown keep every rule. The ternary picks the target list per file,
        // so one file never adds to both lists.
        files.directory("item_aspects").forEach((id,json)->(id.equals(RESOURCE)?inferred:authored).addAll(ItemAspectJson.decodeKnown(json,catalog,key->true)));
        authoredItems = new ItemAspectResolver(authored,catalog);
        inferredItems = new ItemAspectResolver(inferred,catalog);
        Map<String,JsonElement> blocks = files.directory("block_aspects");
        authoredBlocks = new BlockAspectTable(blocks.entrySet().stream().filter(e->!e.getKey().equals(RESOURCE)).map(Map.Entry::getValue).toList(),catalog);
        inferredBlocks = new BlockAspectTable(blocks.entrySet().stream().filter(e->e.getKey().equals(RESOURCE)).map(Map.Entry::getValue).toList(),catalog);
        // Only the entity ids of the rules are kept, so entity queries depend on whether an id is
        // present, not on its amounts.
        files.directory("entity_aspects").forEach((id,json)->EntityAspectJson.decode(json).forEach(rule->(id.equals(RESOURCE)?inferredEntities:authoredEntities).add(rule.entity())));
    }

    public boolean item(String id, Predicate<String> tags, CompoundTag nbt) {
        // True only when no authored rule is selected and an inferred one is, so an item covered
        // by both counts as authored.
        return authoredItems.selectedRule(id,tags,nbt).isEmpty() && inferredItems.selectedRule(id,tags,nbt).isPresent();
    }

    public boolean block(String id, Map<String,String> properties) {
        return authoredBlocks.resolve(id,properties).isEmpty() && inferredBlocks.resolve(id,properties).isPresent();
    }

    public boolean entity(String id) {
        return !authoredEntities.contains(id) && inferredEntities.contains(id);
    }
}
