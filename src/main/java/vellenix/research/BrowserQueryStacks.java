/*
 * Supplies the recipe browser with candidate stacks and comparison keys. enumerate feeds one stack
 * for each registered item and four potion stacks for each potion. eligible applies a 16,384
 * limit, and key turns a stack into a CompoundTag with listed entries removed, so that stacks
 * differing only in those entries produce equal keys.
 */
package vellenix.research;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.CastingWandItem;
import vellenix.content.StoredAspectItem;

/** Query stacks and lookup keys for the recipe browser. */
public class BrowserQueryStacks {
    public static boolean eligible(ItemStack stack) { return !stack.m_41619_() && (!stack.m_41782_() || stack.m_41783_().m_263179_() <= 16_384); }
    public static CompoundTag key(ItemStack stack) { var one=stack.m_255036_(1); var full=one.m_41739_(new CompoundTag()); var tag=full.m_128469_("tag");
        // Damage, RepairCost and display are kept for StoredAspectItem stacks, so those items can
        // still be told apart by them.
        if(!(stack.m_41720_() instanceof StoredAspectItem)){tag.m_128473_("Damage");tag.m_128473_("RepairCost");tag.m_128473_("display");}
        // The exact class test leaves subclasses of CastingWandItem with all six named entries; a
        // tag compound emptied by the removals is dropped from the result.
        if(stack.m_41720_().getClass()==CastingWandItem.class) for(String name:List.of("aer","terra","ignis","aqua","ordo","perditio")) tag.m_128473_(name); if(tag.m_128456_())full.m_128473_("tag"); return full; }
    public static void enumerate(Consumer<ItemStack> out) {
        for(Item item:ForgeRegistries.ITEMS.getValues()) if(item!=Items.f_41852_) out.accept(new ItemStack(item));
        // Items.f_42589_ and the three other listed items each get one stack per potion, and
        // Potions.f_43598_ is skipped.
        for(Potion potion:ForgeRegistries.POTIONS.getValues()) if(potion!=Potions.f_43598_) for(Item item:List.of(Items.f_42589_,Items.f_42736_,Items.f_42739_,Items.f_42738_)) out.accept(PotionUtils.m_43549_(new ItemStack(item),potion));
    }
}
