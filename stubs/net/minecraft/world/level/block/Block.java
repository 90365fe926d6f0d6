// Stand-in for Minecraft's net.minecraft.world.level.block.Block: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.extensions.common.IClientBlockExtensions;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A base block that builds its state definition at construction and appends every state to one
 * shared list, so state ids follow construction order; most hooks are no-ops or fixed values.
 */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(BlockState::new);
        synchronized (STATE_IDS) { STATE_IDS.addAll(f_49792_.m_61056_()); }
        m_49959_(f_49792_.m_61090_());
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.m_83048_(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D); }
    public static int m_49956_(BlockState state) { synchronized (STATE_IDS) { return state == null ? 0 : Math.max(0, STATE_IDS.indexOf(state)); } }
    /**
     * Unknown ids give null here, while the game falls back to air's default state.
     */
    public static BlockState m_49803_(int id) { synchronized (STATE_IDS) { return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : null; } }
    /**
     * Always an empty list, while the game builds drops from the block's loot table.
     */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) { return new ArrayList<>(); }
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) { return new ArrayList<>(); }
    /**
     * No-op, as is m_49840_ below, while the game spawns the drops as item entities.
     */
    public static void m_49950_(BlockState state, Level level, BlockPos pos) {}
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {}
    public static boolean m_49936_(BlockGetter level, BlockPos pos) { return false; }
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) { return state; }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { this.defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public final BlockState defaultBlockState() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) { animateTick(state, level, pos, random); }
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {}
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {}
    public void m_49805_(ServerLevel level, BlockPos pos, int amount) {}
    public boolean m_6903_(Explosion explosion) { return true; }
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {}
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float distance) {}
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }
    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }
    /**
     * Always "block" here, while the game builds "block.namespace.path" from the registry id.
     */
    public String m_7705_() { return "block"; }
    /**
     * Null here, while the game returns the block's built-in registry holder.
     */
    public Holder.Reference<Block> m_204297_() { return null; }
    // The block's item: the registered block item that claims this block (m_6192_, later registrations win), else air.
    @Override public Item m_5456_() {
        Map<Block, Item> byBlock = new HashMap<>();
        for (Item item : ForgeRegistries.ITEMS) if (item instanceof BlockItem blockItem) blockItem.m_6192_(byBlock, item);
        return byBlock.getOrDefault(this, Items.f_41852_);
    }
    @Override public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}"; }
    public void initializeClient(Consumer<IClientBlockExtensions> consumer) {}
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) { return true; }
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {}
    public float getEnchantPowerBonus(BlockState state, LevelReader level, BlockPos pos) { return 0.0F; }
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) { return m_7397_(level, pos, state); }
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) { return f_60446_; }
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60791_(); }
    public int getExpDrop(BlockState state, LevelReader level, RandomSource random, BlockPos pos, int fortune, int silkTouch) { return 0; }
    /**
     * False for every block here, while Forge's default returns true for blocks tagged climbable.
     */
    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) { return false; }
    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) { return true; }
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) { return true; }
    public boolean isFertile(BlockState state, BlockGetter level, BlockPos pos) { return false; }
    public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction facing, IPlantable plantable) { return false; }
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return false; }
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
}
