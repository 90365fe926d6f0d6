/*
 * Registers a single "crimson" banner pattern in the "thaumcraft" namespace and builds banner
 * items and placed banners that carry it. register must be given the event bus before
 * CRIMSON.get() is used, because item() and place() both read the pattern through it. place()
 * builds its block entity from item(), so the placed banner and the item always carry the same
 * single pattern layer.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Crimson banner pattern and the banner item that carries it. */
public class CrimsonBanner {
    private static final DeferredRegister<BannerPattern> PATTERNS =
        DeferredRegister.create(Registries.f_256969_, "thaumcraft");

    /**
     * The string "tc_crimson" is the argument given to the BannerPattern constructor, and item()
     * reads the pattern's string form back from this entry.
     */
    public static final RegistryObject<BannerPattern> CRIMSON =
        PATTERNS.register("crimson", () -> new BannerPattern("tc_crimson"));

    private CrimsonBanner() {}

    public static void register(IEventBus busGroup) {
        PATTERNS.register(busGroup);
    }

    /** Banner item carrying the crimson pattern in yellow. */
    public static ItemStack item() {
        // The item holds one pattern layer, with the pattern string and the yellow dye id, inside
        // a "Patterns" list.
        ItemStack stack = new ItemStack(Items.f_42727_);
        CompoundTag pattern = new CompoundTag();
        pattern.m_128359_("Pattern", CRIMSON.get().m_58579_());
        pattern.m_128405_("Color", DyeColor.YELLOW.m_41060_());
        ListTag patterns = new ListTag();
        patterns.add(pattern);
        CompoundTag blockEntityTag = new CompoundTag();
        blockEntityTag.m_128365_("Patterns", patterns);
        // The tag is stored as the stack's block-entity data for the banner block-entity type,
        // which is where the banner reads its patterns from.
        BlockItem.m_186338_(stack, BlockEntityType.f_58935_, blockEntityTag);
        return stack;
    }

    /** Places a crimson banner with the given rotation, wrapped to 0-15. */
    public static void place(LevelAccessor level, BlockPos pos, int rotation) {
        // floorMod keeps negative input in range: a rotation of -1 becomes 15 and 17 becomes 1.
        // The flag value 3 is passed to the block-state update.
        level.m_7731_(pos, Blocks.f_50428_.m_49966_().m_61124_(BannerBlock.f_49007_, Math.floorMod(rotation, 16)), 3);
        if (level.m_7702_(pos) instanceof BannerBlockEntity banner) {
            // The banner takes its patterns from item(), with RED as its base colour.
            banner.m_58489_(item(), DyeColor.RED);
            banner.m_6596_();
            // Only a full Level gets the block update. The old and new states are the same, so the
            // only change is the block-entity data.
            if (level instanceof Level world) world.m_7260_(pos, banner.m_58900_(), banner.m_58900_(), 3);
        }
    }

}
