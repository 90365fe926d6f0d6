/*
 * Caches aspect lookups for item stacks, keyed by a reduced NBT tag rather than the whole stack.
 * key builds a CompoundTag holding the item's registry id plus only the NBT parts that can change
 * aspects: rule-selected sections, enchantments, potion data, map data, wand parts and legacy
 * metadata. Stacks that differ only in other NBT therefore share one entry. resolve fills an entry
 * on first use from ScanIdentity and ItemStackAspects. It hands callers a new Result around
 * amounts.copy() instead of the stored instance.
 */
package vellenix.aspect.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaMirrorItem;
import vellenix.content.ItemMirrorItem;
import vellenix.content.SinisterStoneItem;
import vellenix.content.StoredAspectItem;
import vellenix.research.BrowserQueryStacks;
import vellenix.research.ScanIdentity;

public class ItemAspectCache { private final ItemAspectAccess data;
 public record Result(String identity, AspectAmounts amounts) {}
 /**
  * Keyed by CompoundTag equality. Entries are only dropped one at a time through remove, so the
  * map grows with each distinct key seen.
  */
 private final Map<CompoundTag, Result> values = new HashMap<>();
 public ItemAspectCache(ItemAspectAccess data) {this.data = data;}
 public int size() {return values.size();}
 public void remove(CompoundTag key) {values.remove(key);}
 public Result resolve(ItemStack stack) {return resolve(stack, key(stack, data));}
 public Result resolve(ItemStack stack, CompoundTag key) {
 // A stack with no resolvable aspects is stored with an empty AspectAmounts, so misses are cached
 // too. The key is taken as given: a key built from a different stack returns that stack's cached
 // result.
 Result value = values.computeIfAbsent(key,k->new Result(ScanIdentity.item(stack, data),ItemStackAspects.resolve(stack, data).orElseGet(AspectAmounts::new)));
 return new Result(value.identity(), value.amounts.copy());}
 /**
  * With no ItemAspectAccess, the aspect_nbt and aspect_bonus_nbt sections are never added, so
  * rule-specific NBT does not split entries.
  */
 public static CompoundTag key(ItemStack stack) {return key(stack, null);}
 // Stored-aspect items and casting wand subclasses use the browser query key instead.
 public static CompoundTag key(ItemStack stack, ItemAspectAccess data) {if(stack.m_41720_() instanceof StoredAspectItem||(stack.m_41720_() instanceof CastingWandItem&&stack.m_41720_().getClass()!=CastingWandItem.class))return BrowserQueryStacks.key(stack);CompoundTag key=new CompoundTag();key.m_128359_("id",ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString());CompoundTag tag=stack.m_41783_();if(tag==null)return key;if(data!=null){String id=ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();if(data.direct().hasNbtRules(id)){CompoundTag selected=data.direct().nbtCacheKey(id,tag);if(!selected.m_128456_())key.m_128365_("aspect_nbt",selected);}if(data.equipment().hasNbtRules(id)){CompoundTag selected=data.equipment().nbtCacheKey(id,tag);if(!selected.m_128456_())key.m_128365_("aspect_bonus_nbt",selected);}}copy(tag,key,stack.m_150930_(Items.f_42690_)?"StoredEnchantments":"Enchantments");if(stack.m_150930_(Items.f_42589_)||stack.m_150930_(Items.f_42736_)||stack.m_150930_(Items.f_42739_)||stack.m_150930_(Items.f_42738_)){copy(tag,key,"Potion");copy(tag,key,"tc4_legacy_potion_metadata");}if(stack.m_150930_(Items.f_42573_))copy(tag,key,"map");if(stack.m_41720_() instanceof CastingWandItem){copy(tag,key,"rod");copy(tag,key,"cap");copy(tag,key,"tc4_metadata");}if(stack.m_41720_() instanceof ItemMirrorItem)key.m_128405_("metadata",ItemMirrorItem.legacyMetadata(stack));if(stack.m_41720_() instanceof EssentiaMirrorItem)key.m_128405_("metadata",EssentiaMirrorItem.legacyMetadata(stack));if(stack.m_41720_() instanceof SinisterStoneItem)key.m_128405_("metadata",SinisterStoneItem.legacyMetadata(stack));return key;}
 /**
  * Absent fields add nothing, so a stack without the field keys the same as one that never had it;
  * present fields are stored under the same name.
  */
 private static void copy(CompoundTag from,CompoundTag to,String name){Tag value=from.m_128423_(name);if(value!=null)to.m_128365_(name,value.m_6426_());}
}
