/*
 * Item for a crystal whose stack carries a single aspect with amount 1. of builds such a stack
 * directly. A stack with no tag gets a random aspect from the aspect catalog the first time
 * m_6883_ runs for it with f_46443_ false, or when m_7836_ runs. tint picks the colour from the
 * stored aspect, or cycles through the catalog when there is none.
 */
package vellenix.content;

import java.util.List;
import java.util.Random;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/** Crystal holding a single aspect; stacks without data get a random one. */
public class EssenceCrystalItem extends Item implements StoredAspectItem {
    /**
     * One Random per item instance, shared by every stack of this item.
     */
    private final Random random = new Random();

    public EssenceCrystalItem() {
        super(new Properties());
    }

    public ItemStack of(Aspect aspect, int count) {
        ItemStack stack = new ItemStack(this, count);
        setStoredAspects(stack, new AspectAmounts().add(aspect, 1));
        return stack;
    }

    private void initialize(ItemStack stack) {
        // A stack with any tag at all counts as set up, even if that tag holds no aspects.
        if (stack.m_41782_()) {
            return;
        }
        List<Aspect> aspects = TCAspects.catalog().all();
        // If the catalog is empty the stack stays untagged, and the next call tries again.
        if (!aspects.isEmpty()) {
            setStoredAspects(stack,
                    new AspectAmounts().add(aspects.get(random.nextInt(aspects.size())), 1));
        }
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot,
            boolean selected) {
        // The random pick is made only while f_46443_ is false.
        if (!level.f_46443_) {
            initialize(stack);
        }
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        initialize(stack);
    }

    public int tint(ItemStack stack) {
        AspectAmounts aspects = storedAspects(stack);
        if (!aspects.isEmpty()) {
            return aspects.aspects().get(0).color();
        }
        List<Aspect> all = TCAspects.catalog().all();
        // Without stored data the colour changes every 500 ms. For example, with 10 aspects at
        // 12,345,678 ms the index is 24691 mod 10 = 1. An empty catalog gives white.
        return all.isEmpty()
                ? 0xFFFFFF
                : all.get(Math.floorMod(System.currentTimeMillis() / 500L, all.size())).color();
    }
}
