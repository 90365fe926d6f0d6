/*
 * Runs a lamp's server-side tick work, chosen by Kind: light lamps scatter light-air blocks
 * nearby, growth lamps walk a shuffled set of columns to feed one plant, and fertility lamps
 * periodically pair up animals. Growth and fertility lamps own an ArcaneLampFuel and serve as its
 * Host. The fuel asks the Host for the facing and the neighbouring EssentiaTransport when drawing,
 * and calls changed() after charges change, which marks the entity dirty and syncs ACTIVE. Toward
 * the essentia network the entity accepts input only on its facing side, never outputs, and passes
 * suction questions to the fuel.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import vellenix.aspect.Aspect;
import vellenix.network.FocusEffectPacket;

public class ArcaneLampBlockEntity extends BlockEntity implements EssentiaTransport, ArcaneLampFuel.Host {
    private final ArcaneLampBlock.Kind kind;
    private final ArcaneLampFuel fuel;

    // growth and breeding cycle state
    private final List<BlockPos> columns = new ArrayList<>();
    /**
     * Counts only ticks where a fertility lamp holds more than one charge, because the increment
     * sits after that check in the && chain.
     */
    private int animalCounter;
    /**
     * The last block handed to LampPlantGrowth.schedule; previousState holds its state at that
     * moment, and growPlant compares the two to see when the growth has taken effect.
     */
    private BlockPos previous;
    private BlockState previousState = Blocks.f_50016_.m_49966_();

    public ArcaneLampBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ARCANE_LAMP_ENTITY.get(), pos, state);
        kind = ((ArcaneLampBlock) state.m_60734_()).kind();
        // Only FERTILITY selects the fertility fuel mode; light lamps also get a fuel object, but
        // it is never ticked or saved.
        fuel = new ArcaneLampFuel(this, kind == ArcaneLampBlock.Kind.FERTILITY);
    }

    public ArcaneLampBlock.Kind kind() {
        return kind;
    }

    public ArcaneLampFuel fuel() {
        return fuel;
    }

    @Override
    public Direction facing() {
        return m_58900_().m_61143_(ArcaneLampBlock.FACING);
    }

    @Override
    public EssentiaTransport neighbor(Direction face) {
        // A neighbour in an unloaded chunk counts as absent, so the fuel's draw simply fails that
        // time.
        if (f_58857_ == null || !f_58857_.m_46805_(this.f_58858_.m_121945_(face))) {
            return null;
        }
        return f_58857_.m_7702_(this.f_58858_.m_121945_(face)) instanceof EssentiaTransport source ? source : null;
    }

    @Override
    public void changed() {
        m_6596_();
        // Charges of -1 (waiting) and 0 both count as inactive; the state is written only when the
        // value differs, and flag 2 sends it to clients.
        if (f_58857_ != null && !f_58857_.f_46443_ && kind != ArcaneLampBlock.Kind.LIGHT) {
            BlockState state = m_58900_();
            boolean active = fuel.charges() > 0;
            if (state.m_61143_(ArcaneLampBlock.ACTIVE) != active) {
                f_58857_.m_7731_(f_58858_, state.m_61124_(ArcaneLampBlock.ACTIVE, active), 2);
            }
        }
    }

    /**
     * Fuel ticks before use, so an emptied bucket can be refilled from the reserve before the
     * growth check reads charges. Breeding needs more than 1 charge because it consumes 2; with
     * the counter starting at 0 it fires on the first qualifying tick and then on every 300th.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ArcaneLampBlockEntity lamp) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (lamp.kind == ArcaneLampBlock.Kind.LIGHT) {
            lamp.spreadLight(server);
            return;
        }
        lamp.fuel.tick();
        if (lamp.kind == ArcaneLampBlock.Kind.GROWTH && lamp.fuel.charges() > 0) {
            lamp.growPlant(server);
        }
        if (lamp.kind == ArcaneLampBlock.Kind.FERTILITY && lamp.fuel.charges() > 1 && lamp.animalCounter++ % 300 == 0) {
            lamp.breedAnimals(server);
        }
    }

    // places at most one light-air block at a random dim spot around the lamp
    private void spreadLight(ServerLevel level) {
        // Each offset is nextInt(16) minus nextInt(16), giving -15 to 15 per axis, with values
        // near zero more likely.
        RandomSource random = level.f_46441_;
        int x = f_58858_.m_123341_() + random.m_188503_(16) - random.m_188503_(16);
        int y = f_58858_.m_123342_() + random.m_188503_(16) - random.m_188503_(16);
        int z = f_58858_.m_123343_() + random.m_188503_(16) - random.m_188503_(16);
        // x >> 4 and z >> 4 are chunk coordinates; an unloaded chunk ends the attempt.
        if (!level.m_7232_(x >> 4, z >> 4)) {
            return;
        }
        // Clamps y to at least 5 and at most 4 above the motion-blocking surface; for example, a
        // lamp at y 64 under terrain height 70 gives 49 to 74.
        y = Math.max(5, Math.min(y, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) + 4));
        BlockPos at = new BlockPos(x, y, z);
        if (level.m_151570_(at) || !level.m_46805_(at)) {
            return;
        }
        // Targets air that is not already light-air and has light below 9; flag 3 updates both
        // neighbours and clients.
        if (level.m_46859_(at) && !level.m_8055_(at).m_60713_(TCArcane.LAMP_AIR.get())
                && level.m_46803_(at) < 9) {
            level.m_7731_(at, TCArcane.LAMP_AIR.get().m_49966_(), 3);
        }
    }

    public void removeLights() {
        if (f_58857_ == null) {
            return;
        }
        // The vertical range always includes y 5, the floor spreadLight clamps to: a lamp at y -10
        // scans -25 to 5, and one at y 64 scans 5 to 79.
        int bottom = Math.min(f_58858_.m_123342_() - 15, 5);
        int top = Math.max(f_58858_.m_123342_() + 15, 5);
        for (BlockPos at : BlockPos.m_121940_(new BlockPos(f_58858_.m_123341_() - 15, bottom, f_58858_.m_123343_() - 15),
                new BlockPos(f_58858_.m_123341_() + 15, top, f_58858_.m_123343_() + 15))) {
            // Every light-air block in the 31 by 31 column box is reset to air, whichever lamp
            // placed it.
            if (!f_58857_.m_151570_(at) && f_58857_.m_46805_(at) && f_58857_.m_8055_(at).m_60713_(TCArcane.LAMP_AIR.get())) {
                f_58857_.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    // checks one column per tick top-down, over a 13x13 area in shuffled order, and grows at most one block
    private void growPlant(ServerLevel level) {
        // While previous is null, current equals previousState, so the sparkle branch is skipped
        // before the first growth; block states are shared instances, so != catches any change at
        // the grown spot, and the sparkle fires once per change.
        BlockState current = previous == null ? previousState : level.m_8055_(previous);
        if (current != previousState) {
            if (level.m_45924_(previous.m_123341_(), previous.m_123342_(), previous.m_123343_(), 32.0, false) != null) {
                FocusEffectPacket.blockSparkle(level, previous, 0x40FF40);
            }
            previousState = current;
        }
        if (columns.isEmpty()) {
            // Builds 13 x 13 = 169 column tops at lamp y + 6, then shuffles them (Fisher-Yates) so
            // each pass visits every column once in a fresh random order.
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    columns.add(f_58858_.m_7918_(x, 6, z));
                }
            }
            for (int i = columns.size(); i > 1; i--) {
                Collections.swap(columns, i - 1, level.f_46441_.m_188503_(i));
            }
        }
        // Exactly one column is used per tick, so a full pass takes 169 ticks whether or not
        // anything grows.
        BlockPos column = columns.remove(0);
        // Scans from 6 above the lamp down to 6 below, clipped to the world's build limits, and
        // takes the highest candidate found.
        for (int y = Math.min(column.m_123342_(), level.m_151558_() - 1);
             y >= Math.max(f_58858_.m_123342_() - 6, level.m_141937_()); y--) {
            BlockPos target = new BlockPos(column.m_123341_(), y, column.m_123343_());
            // distSqr under 36 keeps a disc strictly inside radius 6: offset (3, 0, 4) gives 25
            // and passes, (6, 0, 0) gives 36 and fails, and corner columns at (6, y, 6) give at
            // least 72 and never qualify.
            if (!level.m_46805_(target)
                    || f_58858_.m_123331_(target) >= 36.0
                    || !LampPlantGrowth.candidate(level, target)) {
                continue;
            }
            // One charge per scheduled growth; this runs only while charges are above 0, so
            // charges bottom out at 0.
            fuel.consume(1);
            previous = target;
            previousState = level.m_8055_(target);
            LampPlantGrowth.schedule(level, target, previousState);
            return;
        }
    }

    // breeds at most one pair per cycle within 7 blocks, skipping kinds with more than 7 animals nearby
    private void breedAnimals(ServerLevel level) {
        // The lamp's block box inflated by 7 on every side, so a 15-block cube centred on the
        // lamp.
        List<Animal> animals = level.m_45976_(Animal.class, new AABB(f_58858_).m_82400_(7.0));
        for (Animal animal : animals) {
            // Skips animals whose age is not 0 and those already in love.
            if (animal.m_146764_() != 0 || animal.m_27593_()) {
                continue;
            }
            // Grouped by exact runtime class, so the group includes the animal itself; more than 7
            // of one class in range blocks breeding for that class.
            List<Animal> same = animals.stream().filter(other -> other.getClass() == animal.getClass()).toList();
            if (same.size() > 7) {
                continue;
            }
            Animal first = null;
            // Pairs the first two eligible animals of the group in list order, which need not
            // include the outer loop's animal.
            for (Animal partner : same) {
                if (partner.m_146764_() != 0 || partner.m_27593_()) {
                    continue;
                }
                if (first == null) {
                    first = partner;
                } else {
                    // Both partners go into love with no player credited, and the early return
                    // caps the cost at 2 charges per call.
                    fuel.consume(2);
                    first.m_27595_(null);
                    partner.m_27595_(null);
                    return;
                }
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Fuel state is written only for fuelled kinds, the same condition load uses.
        tag.m_128405_("orientation", facing().m_122411_());
        if (kind != ArcaneLampBlock.Kind.LIGHT) {
            fuel.save(tag);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (kind != ArcaneLampBlock.Kind.LIGHT) {
            fuel.load(tag);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved data, so clients receive charges and reserve as well.
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    // the fuel model owns the face logic; only the facing side connects
    @Override
    public boolean connectable(Direction face) {
        return kind != ArcaneLampBlock.Kind.LIGHT && fuel.connectable(face);
    }

    @Override
    public boolean canInput(Direction face) {
        return connectable(face);
    }

    @Override
    public boolean canOutput(Direction face) {
        return false;
    }

    @Override
    public Aspect suctionType(Direction face) {
        // Light lamps report no aspect and zero suction; other kinds forward the fuel's
        // face-dependent values.
        return kind == ArcaneLampBlock.Kind.LIGHT ? null : fuel.suctionType(face);
    }

    @Override
    public int suction(Direction face) {
        return kind == ArcaneLampBlock.Kind.LIGHT ? 0 : fuel.suction(face);
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction face) {
        return null;
    }

    @Override
    public int essentiaAmount(Direction face) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    /**
     * Essentia arrives only through the fuel's own pulls in draw(); pushes here are refused by
     * returning 0.
     */
    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
