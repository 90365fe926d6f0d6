/*
 * Wraps a native item resolver so that edits from EditorDefinitions take precedence over native
 * aspect rules. resolve first asks editorOverride, which checks for an exact item edit and then
 * for a tag edit that depends on the native rule the wrapped resolver selects. Only when neither
 * applies does it fall back to the wrapped resolver. Rule lookups, cache clearing and NBT handling
 * are passed straight to the wrapped instance.
 */
package vellenix.aspect.editor;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.item.ItemAspectResolver;
import vellenix.aspect.item.ItemAspectRule;

public class EditorItemResolver extends ItemAspectResolver {
	/**
	 * membership reports whether an item id carries a given tag, and contains uses it as the tag
	 * predicate because it receives none.
	 */
	private final ItemAspectResolver original; private final EditorDefinitions definitions; private final AspectCatalog catalog; private final BiPredicate<String,String> membership;
	/**
	 * The base class gets an empty rule list; each method overridden below reads from original
	 * instead.
	 */
	public EditorItemResolver(ItemAspectResolver original, EditorDefinitions definitions, AspectCatalog catalog, BiPredicate<String,String> membership){super(List.of(),catalog);this.original=original;this.definitions=definitions;this.catalog=catalog;this.membership=membership;}
	public ItemAspectResolver original(){return original;} public EditorDefinitions definitions(){return definitions;} @Override public Optional<ItemAspectRule> tagRule(String id,String tag){return original.tagRule(id,tag);}
	/**
	 * The editor entries are added to the native rule total, while itemCount reports native items
	 * only.
	 */
	@Override public int ruleCount(){return original.ruleCount()+definitions.entries().size();} @Override public int itemCount(){return original.itemCount();} @Override public void clearTagCache(){original.clearTagCache();}
	/**
	 * An id with no native rule still counts as contained if an editor override would apply to it.
	 */
	@Override public boolean contains(String id){return original.contains(id)||editorOverride(id,tag->membership.test(id,tag)).isPresent();} @Override public boolean hasNbtRules(String id){return original.hasNbtRules(id);}
	@Override public List<ItemAspectRule> rules(String id){return original.rules(id);}
	@Override public CompoundTag nbtCacheKey(String id,CompoundTag tag){return original.nbtCacheKey(id,tag);} @Override public String nbtIdentity(String id,Predicate<String> tags,CompoundTag tag){return original.nbtIdentity(id,tags,tag);}
	@Override public Optional<ItemAspectRule> selectedRule(String id,Predicate<String> tags){return original.selectedRule(id,tags);} @Override public Optional<ItemAspectRule> selectedRule(String id,Predicate<String> tags,CompoundTag tag){return original.selectedRule(id,tags,tag);}
	/**
	 * Without NBT, the native rule is selected with a null tag when deciding whether a tag edit
	 * yields to it.
	 */
	@Override public Optional<AspectAmounts> editorOverride(String id,Predicate<String> tags){return editorOverride(id,tags,null);}
	// An exact item edit always wins; a tag edit yields to a native untagged, non-generated rule.
	@Override public Optional<AspectAmounts> editorOverride(String id,Predicate<String> tags,CompoundTag nbt){Optional<Map<String,Integer>> exact=definitions.get("item:"+id);if(exact.isPresent())return exact.map(v->EditorDefinitions.amounts(v,catalog));Optional<Map<String,Integer>> tagEdit=definitions.tag("item",tags);if(tagEdit.isEmpty())return Optional.empty();Optional<ItemAspectRule> nativeRule=original.selectedRule(id,tags,nbt);if(nativeRule.isPresent()&&nativeRule.get().requiredTag()==null&&!nativeRule.get().generated())return Optional.empty();return tagEdit.map(v->EditorDefinitions.amounts(v,catalog));}
	/**
	 * An edit found by editorOverride replaces the native result entirely and is not merged with
	 * it.
	 */
	@Override public Optional<AspectAmounts> resolve(String id,Predicate<String> tags){Optional<AspectAmounts> edited=editorOverride(id,tags);return edited.isPresent()?edited:original.resolve(id,tags);}
	@Override public Optional<AspectAmounts> resolve(String id,Predicate<String> tags,CompoundTag tag){Optional<AspectAmounts> edited=editorOverride(id,tags,tag);return edited.isPresent()?edited:original.resolve(id,tags,tag);}
}
