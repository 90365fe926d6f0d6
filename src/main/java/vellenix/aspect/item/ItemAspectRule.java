/*
 * An immutable rule assigning aspect quantities to listed item ids, or to every item carrying one
 * tag via the "*" wildcard. The rule can also carry an NBT predicate and a generated flag. The
 * compact constructor validates and copies its inputs. matches decides applicability, and amounts
 * turns quantities into catalog aspects, capping generated rules with GeneratedAspectLimit.
 */
package vellenix.aspect.item;

import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.GeneratedAspectLimit;
import vellenix.aspect.recipe.InferenceLimits;

public record ItemAspectRule(List<String> items,String requiredTag,List<Quantity> aspects,boolean generated,ItemNbtPredicate nbt){
 /**
  * Amounts must lie in 0 to 10000 inclusive, so 10001 is rejected. Aspect names take lowercase
  * letters, digits and _:./- without requiring a namespace.
  */
 public record Quantity(String aspect,int amount){public Quantity{if(aspect==null||!aspect.matches("[a-z0-9_:./-]+")||amount<0||amount>10_000)throw new IllegalArgumentException("Invalid aspect quantity");}}
 public ItemAspectRule(List<String> items,String tag,List<Quantity> aspects){this(items,tag,aspects,false);}
 public ItemAspectRule(List<String> items,String tag,List<Quantity> aspects,boolean generated){this(items,tag,aspects,generated,ItemNbtPredicate.EMPTY);}
 /**
  * Lists are copied and a null NBT predicate becomes EMPTY. Items must be non-empty and unique,
  * and each must be a namespaced id unless it is "*". The wildcard must stand alone with a
  * required tag: ["*", "a:b"] is rejected. Each aspect may appear only once.
  */
 public ItemAspectRule{items=List.copyOf(items);aspects=List.copyOf(aspects);nbt=nbt==null?ItemNbtPredicate.EMPTY:nbt;if(items.isEmpty()||new HashSet<>(items).size()!=items.size())throw new IllegalArgumentException("Empty or duplicate item membership");items.forEach(id->{if(!id.equals("*"))checkId(id);});if(items.contains("*")&&(items.size()!=1||requiredTag==null))throw new IllegalArgumentException("Wildcard membership requires exactly one tag");if(requiredTag!=null)checkId(requiredTag);if(new HashSet<>(aspects.stream().map(Quantity::aspect).toList()).size()!=aspects.size())throw new IllegalArgumentException("Duplicate aspect quantity");}
 /**
  * "*" matches any item id. A null requiredTag skips the tag test, and the CompoundTag (possibly
  * null) is left to the NBT predicate.
  */
 public boolean matches(String item,Predicate<String> hasTag){return matches(item,hasTag,null);} public boolean matches(String item,Predicate<String> hasTag,CompoundTag tag){return(items.contains(item)||items.contains("*"))&&(requiredTag==null||hasTag.test(requiredTag))&&nbt.matches(tag);} public AspectAmounts amounts(AspectCatalog catalog){return amounts(catalog,InferenceLimits.server());}
 /**
  * Aspects missing from the catalog are skipped silently, not rejected.
  */
 public AspectAmounts amounts(AspectCatalog catalog,InferenceLimits limits){AspectAmounts result=new AspectAmounts();aspects.forEach(quantity->catalog.find(quantity.aspect()).ifPresent(aspect->result.add(aspect,quantity.amount())));return generated?GeneratedAspectLimit.apply(result,catalog,limits):result;}
 /**
  * Requires namespace:path in lowercase: "minecraft:stone" passes, while "Stone" and "stone" fail.
  */
 private static void checkId(String id){if(!id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+"))throw new IllegalArgumentException("Invalid resource id: "+id);}
}
