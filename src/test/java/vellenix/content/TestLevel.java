package vellenix.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;

/** A server-side level that only remembers the block states, block entities and recipes put in it, the block writes made to it and the entities that joined it. */
class TestLevel extends ServerLevel {
    final Map<BlockPos, BlockState> states = new HashMap<>();
    final Map<BlockPos, BlockEntity> entities = new HashMap<>();
    final List<BlockPos> writes = new ArrayList<>();
    final RecipeManager recipes = new RecipeManager();
    final List<Entity> added = new ArrayList<>();
    /** How many more entities the level lets join. */
    int entityRoom = Integer.MAX_VALUE;

    /**
     * No server; use withServer where a test reads the server's saved data.
     */
    TestLevel() { this(null); }

    private TestLevel(MinecraftServer server) { super(server, Level.f_46428_); }

    /** A level with a server of its own (run on this thread) whose overworld it is, for what reads the server's saved data. */
    static TestLevel withServer() {
        Server server = new Server();
        // The level needs its server when built, so the overworld is set afterwards; until then
        // the server has none.
        server.overworld = new TestLevel(server);
        return server.overworld;
    }

    private static final class Server extends MinecraftServer {
        TestLevel overworld;
        /**
         * The server runs on the test's own thread.
         */
        Server() { super(Thread.currentThread(), null, null, null); }
        @Override public ServerLevel m_129783_() { return overworld; }
    }

    @Override public BlockState m_8055_(BlockPos pos) { return states.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return entities.get(pos); }
    // The fluid of the block there; the stand-in's blocks have none, which reads as no fluid.
    @Override public FluidState m_6425_(BlockPos pos) {
        FluidState fluid = m_8055_(pos).m_60819_();
        return fluid != null ? fluid : Fluids.f_76191_.m_76145_();
    }
    @Override public RecipeManager m_7465_() { return recipes; }
    /**
     * True for every position, whether or not anything was put there.
     */
    @Override public boolean m_46805_(BlockPos pos) { return true; }
    /**
     * Every write is recorded in order, repeats and unchanged states included, and always reports
     * success.
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        writes.add(pos);
        states.put(pos, state);
        // As a chunk does, the entity standing there sees its new state.
        if (entities.containsKey(pos)) entities.get(pos).m_155250_(state);
        return true;
    }

    @Override public boolean m_7967_(Entity entity) {
        // Once entityRoom reaches 0, later joins are refused and not recorded.
        if (entityRoom <= 0) return false;
        entityRoom--;
        return added.add(entity);
    }

    // The joined entities of that class standing in the box.
    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        // Only joined entities are searched; the list returned cannot be changed.
        return added.stream().filter(type::isInstance).map(type::cast).filter(entity -> box.m_82390_(entity.m_20182_()) && filter.test(entity)).toList();
    }

    /** Puts the entity at its position, in this level. */
    <T extends BlockEntity> T add(T entity) {
        // The level is set first, then the entity's own state is stored, so a read at its position
        // returns it; an earlier entity there is replaced.
        entity.m_142339_(this);
        states.put(entity.m_58899_(), entity.m_58900_());
        entities.put(entity.m_58899_(), entity);
        return entity;
    }
}
