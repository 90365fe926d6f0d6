/*
 * Computes base aspect amounts for items by asking three sources in turn: direct resolver data, an
 * optional runtime crafting recipe engine, and a legacy recipe engine reached through
 * LegacyItemIdentity keys. The constructor first compares each directly defined item with what the
 * legacy recipes alone would give and turns the differences into overrides for the main engine. It
 * then seeds the crafting engine from direct data or from that main engine. base and canonical
 * memoize engine results in maps guarded by the instance lock and return copies. The caches are
 * never cleared, so results reflect the inputs as they were at construction.
 */
package vellenix.aspect.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspectEngine;

public class ItemBaseAspectSession {
    private final LegacyItemIdentity identity;
    private final ItemAspectResolver direct;
    private final BiPredicate<String,String> hasTag;
    private final RecipeAspectEngine engine;
    private final RecipeAspectEngine craftingEngine;
    private final Set<String> craftingItems;

    /**
     * Memo tables keyed by modern id, scanned legacy key and recipe key; an empty Optional records
     * a lookup that produced nothing, so it is not recomputed.
     */
    private final Map<String, Optional<AspectAmounts>> craftingResults = new LinkedHashMap<>();
    private final Map<RecipeAspectData.Key,Optional<AspectAmounts>> objects=new LinkedHashMap<>();
    private final Map<RecipeAspectData.Key,Optional<AspectAmounts>> canonical=new LinkedHashMap<>();
    /**
     * The shorter constructors fill in defaults: an object modifier that returns amounts
     * unchanged, no crafting data, and server inference limits.
     */
    public ItemBaseAspectSession(LegacyItemIdentity identity, RecipeAspectData data, AspectCatalog catalog,
        ItemAspectResolver direct, BiPredicate<String,String> hasTag) { this(identity,data,catalog,direct,hasTag,(key,amounts)->amounts); }
    public ItemBaseAspectSession(LegacyItemIdentity identity, RecipeAspectData data, AspectCatalog catalog,
        ItemAspectResolver direct, BiPredicate<String,String> hasTag, BiFunction<RecipeAspectData.Key,AspectAmounts,AspectAmounts> objectModifier){
        this(identity,data,catalog,direct,hasTag,objectModifier,null);}
    public ItemBaseAspectSession(LegacyItemIdentity identity, RecipeAspectData data, AspectCatalog catalog,
        ItemAspectResolver direct, BiPredicate<String,String> hasTag, BiFunction<RecipeAspectData.Key,AspectAmounts,AspectAmounts> objectModifier,RecipeAspectData crafting){
        this(identity,data,catalog,direct,hasTag,objectModifier,crafting,InferenceLimits.server());}
    public ItemBaseAspectSession(LegacyItemIdentity identity, RecipeAspectData data, AspectCatalog catalog,
        ItemAspectResolver direct, BiPredicate<String,String> hasTag, BiFunction<RecipeAspectData.Key,AspectAmounts,AspectAmounts> objectModifier,RecipeAspectData crafting,InferenceLimits limits) {
        this.identity=identity;
        this.direct=direct;
        this.hasTag=hasTag;
        // Baseline engine with no overrides, used only to see what the legacy recipes would
        // produce for each directly defined item.
        RecipeAspectEngine comparison=new RecipeAspectEngine(data,catalog,Map.of(),objectModifier,limits);
        Map<RecipeAspectData.Key,AspectAmounts> overrides=new LinkedHashMap<>();
        Map<RecipeAspectData.Key,Boolean> editedKeys=new LinkedHashMap<>();
        // Direct aspects that differ from the recipe baseline become overrides; conflicting unedited ones are merged
        identity.items().forEach((id,legacy)->{
            if(!direct.contains(id))return;
            // An item the resolver contains but resolves to nothing counts as an empty amount,
            // which can still differ from the baseline and become an override.
            AspectAmounts modern=direct.resolve(id,tag->hasTag.test(id,tag)).orElseGet(AspectAmounts::new);
            AspectAmounts legacyOptimic=comparison.object(identity.scanKey(legacy));
            // Items whose direct amounts equal the recipe baseline add no override.
            if(legacyOptimic!=null&&legacyOptimic.view().equals(modern.view())) return;
            RecipeAspectData.Key key=identity.canonicalKey(legacy);
            boolean edited=direct.editorOverride(id,tag->hasTag.test(id,tag)).isPresent();
            // Once any item mapped to a key had an editor override, the key stays marked as
            // edited.
            boolean previouslyEdited=editedKeys.getOrDefault(key,false);
            editedKeys.put(key,edited||previouslyEdited);
            AspectAmounts previous=overrides.put(key,modern);
            // Several modern ids can share one canonical key. When the new amounts differ from the
            // stored ones, the earlier amounts are put back if either side is edited; otherwise
            // both are merged. For example, an unedited {A:2} followed by an unedited {B:1} are
            // merged, while an edited {A:2} followed by {B:1} keeps {A:2}.
            if(previous!=null&&!previous.view().equals(modern.view()))
                if(edited||previouslyEdited) overrides.put(key,previous);
                else overrides.put(key,previous.copy().merge(modern));
        });
        engine=new RecipeAspectEngine(data,catalog,overrides,objectModifier,limits);
        craftingItems=crafting==null?Set.of():crafting.items().keySet();
        if(crafting==null)craftingEngine=null;else{
            // Each seed gives the crafting engine a starting amount at Key(id,0). It is the direct
            // value when the resolver has the item; otherwise it is the main engine's result for
            // the item's legacy key, and it is skipped if that result is null or empty.
            LinkedHashMap<RecipeAspectData.Key,AspectAmounts>seeds=new LinkedHashMap<>();
            for(String id:craftingItems)if(direct.contains(id))seeds.put(new RecipeAspectData.Key(id,0),direct.resolve(id,tag->hasTag.test(id,tag)).orElseGet(AspectAmounts::new));
            else{RecipeAspectData.Key legacy=identity.recipeKey(id);
                if(legacy!=null){AspectAmounts amount=engine.object(identity.scanKey(legacy));
                    if(amount!=null&&!amount.isEmpty())seeds.put(new RecipeAspectData.Key(id,0),amount);}}
            craftingEngine=new RecipeAspectEngine(crafting,catalog,seeds,(key,value)->value,limits);}
    }
    public LegacyItemIdentity identity(){return identity;}
    public boolean hasCraftingItem(String id){return craftingItems.contains(id);}

    public Optional<AspectAmounts> base(String modernId) {
        return base(modernId,identity.recipeKey(modernId));
    }

    public synchronized Optional<AspectAmounts> base(String modernId,RecipeAspectData.Key key){
        // Direct data takes priority and is returned as resolved, without being cached or copied
        // here.
        if(direct.contains(modernId)) return direct.resolve(modernId,tag->hasTag.test(modernId,tag));
        if(craftingEngine!=null&&craftingItems.contains(modernId)){
            // Crafting results are memoized per id, misses included; a miss, or having no crafting
            // engine, falls through to the legacy recipe key.
            Optional<AspectAmounts>generated=craftingResults.computeIfAbsent(modernId,id->Optional.ofNullable(craftingEngine.fork().object(new RecipeAspectData.Key(id,0))));
            if(generated.isPresent())return generated.map(AspectAmounts::copy);}
        if(key==null)return Optional.empty();
        // Cached by scanned key, so recipe keys that share a scan key share one result; the copy
        // keeps callers from altering the cached amounts.
        return objects.computeIfAbsent(identity.scanKey(key),k->Optional.ofNullable(engine.fork().object(k))).map(AspectAmounts::copy);
    }

    public synchronized Optional<AspectAmounts> canonical(String modernId) {
        // Unlike base, this ignores direct and crafting data and asks the engine's generate for
        // the recipe key itself.
        RecipeAspectData.Key key=identity.recipeKey(modernId);
        return key==null?Optional.empty():canonical.computeIfAbsent(key,k->Optional.ofNullable(engine.fork().generate(k))).map(AspectAmounts::copy);
    }
}
