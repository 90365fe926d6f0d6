package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Iron and gold keys for owned doors and plates. A blank key used by someone allowed to bind it
 * splits off one key bound to that device; a bound key used by anyone else grants them access,
 * use only for iron keys and configure rights for gold (master) keys.
 */
public class ArcaneKeyItem extends Item {
    private final boolean gold;

    public ArcaneKeyItem(boolean gold) {
        super(new Properties());
        this.gold = gold;
    }

    /** True when the key is bound to the device at pos (a door's lower half) in this dimension. */
    public static boolean matches(ItemStack key, Level level, BlockPos pos, boolean door) {
        // A key matches on the packed position, the dimension id and the door flag together, so a
        // door key never opens a plate at the same position.
        CompoundTag tag = key.m_41783_();
        return tag != null && tag.m_128441_("location") && tag.m_128454_("location") == pos.m_121878_()
                && tag.m_128461_("dimension").equals(level.m_46472_().m_135782_().toString())
                && tag.m_128471_("door") == door;
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockState state = level.m_8055_(context.m_8083_());
        boolean door = state.m_60734_() instanceof ArcaneDoorBlock;
        // Both door halves answer for the lower one, which is what a key is bound to.
        BlockPos pos = door ? ArcaneDoorBlock.root(state, context.m_8083_()) : context.m_8083_();
        // Anything but an owned door or plate passes, so normal item use goes on.
        if (player == null || !(door || state.m_60734_() instanceof ArcanePressurePlateBlock)
                || !(level.m_7702_(pos) instanceof OwnedDeviceBlockEntity device)) return InteractionResult.PASS;
        // The client only reports success; the server binds or grants.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        String name = player.m_36316_().getName();
        // A key without a location counts as blank.
        if (stack.m_41783_() == null || !stack.m_41783_().m_128441_("location")) {
            if (!device.access().mayBindKey(name, gold)) return InteractionResult.FAIL;
            // Only one key is bound. The rest of the stack stays blank, and outside creative one
            // blank is used up.
            ItemStack bound = stack.m_255036_(1);
            CompoundTag tag = bound.m_41784_();
            tag.m_128356_("location", pos.m_121878_());
            tag.m_128359_("dimension", level.m_46472_().m_135782_().toString());
            tag.m_128379_("door", door);
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            // With a full inventory the bound key is dropped at the player.
            if (!player.m_150109_().m_36054_(bound)) player.m_36176_(bound, false);
        } else {
            if (!matches(stack, level, pos, door)) return InteractionResult.FAIL;
            boolean granted = device.access().grant(name, gold);
            // The upper door half is granted too. The key works if either half reports a grant.
            if (door && level.m_7702_(pos.m_7494_()) instanceof OwnedDeviceBlockEntity upper)
                granted |= upper.access().grant(name, gold);
            // When neither half reports a grant, nothing is marked changed and no sound plays.
            if (!granted) return InteractionResult.FAIL;
            device.changed();
            if (door && level.m_7702_(pos.m_7494_()) instanceof OwnedDeviceBlockEntity upper) upper.changed();
        }
        level.m_5594_(null, pos, TCSounds.KEY.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        // Sends the changed stacks to the client at once.
        player.f_36096_.m_38946_();
        return InteractionResult.CONSUME;
    }
}
