/*
 * Answers which aspects an item id has by matching ItemAspectRule entries against the item, a tag
 * test and optional NBT. The constructor splits rules into a per-item index and a list of wildcard
 * rules indexed by their required tag. rules(item) is the shared lookup behind resolve,
 * selectedRule, tagRule and the NBT helpers. When a membership predicate is given, its per-item
 * result is memoised until clearTagCache is called. Matching rules are combined either by summing
 * or by merging, with the generated-aspect limit reapplied only when every matching rule is
 * generated.
 */
package vellenix.aspect.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.GeneratedAspectLimit;
import vellenix.aspect.recipe.InferenceLimits;

/**
 * tagCandidates holds the per-item rule lists computed with the membership predicate. It is
 * concurrent so lookups may fill it from several threads, and it goes stale if tag membership
 * changes before clearTagCache.
 */
public class ItemAspectResolver { private final Map<String,List<ItemAspectRule>> byItem; private final AspectCatalog catalog; private final int ruleCount; private final boolean additive; private final InferenceLimits limits; private final List<ItemAspectRule> tagRules; private final Map<String,List<Integer>> byTag; private final BiPredicate<String,String> membership; private final Map<String,List<ItemAspectRule>> tagCandidates = new ConcurrentHashMap<>();
 public ItemAspectResolver(List<ItemAspectRule> rules, AspectCatalog catalog) {
 this(rules, catalog, false);
 }
 public ItemAspectResolver(List<ItemAspectRule> rules, AspectCatalog catalog, boolean additive) {
 this(rules, catalog, additive, InferenceLimits.server());
 }
 public ItemAspectResolver(List<ItemAspectRule> rules, AspectCatalog catalog, boolean additive, InferenceLimits limits) {
 this(rules, catalog, additive, limits, null);
 }
 /**
  * Each rule is rebuilt with aspects unknown to the catalog removed, keeping its NBT predicate.
  * Wildcard rules go only to tagRules; byTag maps each required tag to positions in tagRules, in
  * source order. Per-item lists also keep source order, and ruleCount counts input rules before
  * any split.
  */
 public ItemAspectResolver(List<ItemAspectRule> rules, AspectCatalog catalog, boolean additive, InferenceLimits limits, BiPredicate<String,String> membership){this.limits=limits;this.membership=membership;this.additive=additive;this.catalog=catalog;ruleCount=rules.size();LinkedHashMap<String,List<ItemAspectRule>> index=new LinkedHashMap<>();ArrayList<ItemAspectRule> tags=new ArrayList<>();for(ItemAspectRule source:rules){ItemAspectRule rule=new ItemAspectRule(source.items(),source.requiredTag(),source.aspects().stream().filter(q->catalog.find(q.aspect()).isPresent()).toList(),source.generated(),source.nbt());rule.amounts(catalog,limits);if(rule.items().contains("*")){tags.add(rule);continue;}for(String item:rule.items())index.computeIfAbsent(item,key->new ArrayList<>()).add(rule);}LinkedHashMap<String,List<ItemAspectRule>> frozen=new LinkedHashMap<>();index.forEach((item,values)->frozen.put(item,List.copyOf(values)));byItem=Map.copyOf(frozen);tagRules=List.copyOf(tags);LinkedHashMap<String,List<Integer>> tagIndex=new LinkedHashMap<>();for(int i=0;i<tagRules.size();i++)tagIndex.computeIfAbsent(tagRules.get(i).requiredTag(),key->new ArrayList<>()).add(i);tagIndex.replaceAll((tag,indices)->List.copyOf(indices));byTag=Map.copyOf(tagIndex);}
 public int ruleCount(){return ruleCount;}
 public int itemCount(){return byItem.size();}
 /**
  * Without membership, only items listed directly count; wildcard rules are not considered.
  */
 public boolean contains(String item){return byItem.containsKey(item)||membership!=null&&!rules(item).isEmpty();}
 public void clearTagCache(){tagCandidates.clear();}
 /**
  * True when any candidate rule, direct or wildcard, carries a non-empty NBT predicate.
  */
 public boolean hasNbtRules(String item){return rules(item).stream().anyMatch(rule->!rule.nbt().isEmpty());}
 /**
  * There are three paths. With no wildcard rules, the shared immutable direct list is returned.
  * With membership, the result is direct rules then tag rules, memoised per item. An ItemTagLookup
  * gathers indices from the item's tags into a TreeSet, so tag rules keep source order and appear
  * once even if reached through several tags. Without membership, a new list of direct rules plus
  * every wildcard rule is built on each call, and matches must then filter them by hasTag.
  */
 public List<ItemAspectRule> rules(String item){if(tagRules.isEmpty())return byItem.getOrDefault(item,List.of());if(membership!=null)return tagCandidates.computeIfAbsent(item,id->{ArrayList<ItemAspectRule> matching=new ArrayList<>(byItem.getOrDefault(id,List.of()));if(membership instanceof ItemTagLookup lookup){TreeSet<Integer> indices=new TreeSet<>();for(String tag:lookup.tags(id))indices.addAll(byTag.getOrDefault(tag,List.of()));for(int index:indices)matching.add(tagRules.get(index));}else for(ItemAspectRule rule:tagRules)if(membership.test(id,rule.requiredTag()))matching.add(rule);return List.copyOf(matching);});ArrayList<ItemAspectRule> rules=new ArrayList<>(byItem.getOrDefault(item,List.of()));rules.addAll(tagRules);return rules;}
 public CompoundTag nbtCacheKey(String item, CompoundTag tag) {
 // Each candidate rule's predicate projects its relevant fields of tag into one shared result, so
 // the key holds only fields some rule inspects.
 CompoundTag result=new CompoundTag();for(ItemAspectRule rule:rules(item))rule.nbt().project(tag,result);return result;
 }
 /**
  * Canonical forms are deduplicated and sorted before joining with ";", so the identity does not
  * depend on rule order.
  */
 public String nbtIdentity(String item, Predicate<String> tags, CompoundTag tag){return rules(item).stream().filter(rule->!rule.nbt().isEmpty()&&rule.matches(item,tags,tag)).map(rule->rule.nbt().canonical()).distinct().sorted().collect(Collectors.joining(";"));}
 public Optional<AspectAmounts> editorOverride(String item,Predicate<String> hasTag){return Optional.empty();}
 public Optional<AspectAmounts> editorOverride(String item,Predicate<String> hasTag,CompoundTag tag){return editorOverride(item,hasTag);}
 /**
  * Selects rules by required tag alone, without consulting any tag test or NBT.
  */
 public Optional<ItemAspectRule> tagRule(String item,String tag){return combinedRule(item,rules(item).stream().filter(rule->tag.equals(rule.requiredTag())).toList());}
 public Optional<ItemAspectRule> selectedRule(String item,Predicate<String> hasTag){return selectedRule(item,hasTag,null);}
 public Optional<ItemAspectRule> selectedRule(String item,Predicate<String> hasTag,CompoundTag tag){return combinedRule(item,rules(item).stream().filter(rule->rule.matches(item,hasTag,tag)).toList());}
 /**
  * A single match is returned unchanged. Several matches become one synthetic rule for just this
  * item. Its tag comes from the first untagged, non-generated rule, or else from the last match.
  * It is marked generated only if all matches are, and its NBT predicate is empty.
  */
 private Optional<ItemAspectRule> combinedRule(String item,List<ItemAspectRule> matching){if(matching.isEmpty())return Optional.empty();if(matching.size()==1)return Optional.of(matching.get(0));AspectAmounts amounts=combine(matching);ItemAspectRule representative=matching.stream().filter(rule->rule.requiredTag()==null&&!rule.generated()).findFirst().orElse(matching.get(matching.size()-1));return Optional.of(new ItemAspectRule(List.of(item),representative.requiredTag(),amounts.view().entrySet().stream().map(entry->new ItemAspectRule.Quantity(entry.getKey().tag(),entry.getValue())).toList(),matching.stream().allMatch(ItemAspectRule::generated)));}
 /**
  * Each rule's amounts already carry its own generated limit. With one generated and one
  * hand-written rule, no further limit is applied to the combined result.
  */
 private AspectAmounts combine(List<ItemAspectRule> matching){AspectAmounts result=new AspectAmounts();for(ItemAspectRule rule:matching){AspectAmounts amounts=rule.amounts(catalog,limits);if(additive)result.add(amounts);else result.merge(amounts);}return matching.stream().allMatch(ItemAspectRule::generated)?GeneratedAspectLimit.apply(result,catalog,limits):result;}
 public Optional<AspectAmounts> resolve(String item,Predicate<String> hasTag){return resolve(item,hasTag,null);}
 /**
  * Optional.empty means no rule matched; a matching rule with no aspects yields a present, empty
  * AspectAmounts.
  */
 public Optional<AspectAmounts> resolve(String item,Predicate<String> hasTag,CompoundTag tag){List<ItemAspectRule> matching=rules(item).stream().filter(rule->rule.matches(item,hasTag,tag)).toList();return matching.isEmpty()?Optional.empty():Optional.of(combine(matching));}
}
