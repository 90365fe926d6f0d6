// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties f_60439_;
    protected final boolean f_60443_;
    protected final SoundType f_60446_;
    protected final boolean f_60445_;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.f_60446_ = properties.soundType;
        this.f_60445_ = properties.isRandomlyTicking;
    }

    public RenderShape m_7514_(BlockState state) { return getRenderShape(state); }
    public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {}
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {}
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return f_60443_ ? m_5940_(state, level, pos, context) : Shapes.m_83040_(); }
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return m_5939_(state, level, pos, context); }
    public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) { return m_5940_(state, level, pos, CollisionContext.m_82749_()); }
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moved) {}
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    public boolean m_7278_(BlockState state) { return false; }
    public int m_6782_(BlockState state, Level level, BlockPos pos) { return 0; }
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) { return 0; }
    /**
     * Always 1.0 here; Minecraft returns 0.2 for blocks whose collision shape is a full cube.
     */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1.0F; }
    /**
     * Always 0 here, so a player's mining never progresses; Minecraft derives it from the destroy
     * speed and the player's dig speed.
     */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) { return 0.0F; }
    /**
     * Always false here; Minecraft lets skylight through blocks whose shape is not a full cube and
     * that hold no fluid.
     */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return false; }
    public FluidState m_5888_(BlockState state) { return net.minecraft.world.level.material.Fluids.f_76191_.m_76145_(); }
    public boolean m_5946_(BlockState state, Fluid fluid) { return false; }
    /**
     * Always false here; Minecraft lets a replaceable block be replaced unless the held item is
     * this block's own item.
     */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) { return false; }
    public boolean m_6104_(BlockState state, BlockState adjacent, Direction direction) { return false; }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { m_213897_(state, level, pos, random); }
    public boolean m_6724_(BlockState state) { return f_60445_; }
    public boolean m_7899_(BlockState state) { return false; }
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    /**
     * Always false here; Minecraft answers for land, water and air paths from the block's shape
     * and fluid.
     */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) { return false; }
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {}
    /**
     * Always an empty list here; Minecraft rolls the block's loot table with these parameters.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) { return new java.util.ArrayList<>(); }
    // The block's loot table: <namespace>:blocks/<path> of its id, or the empty table for a block without loot.
    public ResourceLocation m_60589_() {
        if (f_60439_.noLootTable) return BuiltInLootTables.f_78712_;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey((Block) this);
        return new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
    }

    public interface StatePredicate { boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos); }
    public interface StateArgumentPredicate<A> { boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A value); }

    public static class Properties {
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float destroyTime;
        boolean hasCollision = true;
        boolean isRandomlyTicking;
        boolean noLootTable;

        public static Properties m_284310_() { return new Properties(); }
        public static Properties of() { return new Properties(); }
        public static Properties m_60926_(BlockBehaviour block) {
            Properties p = new Properties(); Properties o = block.f_60439_;
            p.soundType = o.soundType; p.lightEmission = o.lightEmission; p.destroyTime = o.destroyTime; p.hasCollision = o.hasCollision; p.isRandomlyTicking = o.isRandomlyTicking;
            return p;
        }

        /**
         * The resistance argument is dropped here; Minecraft stores it as the block's explosion
         * resistance.
         */
        public Properties m_60913_(float destroyTime, float resistance) { this.destroyTime = destroyTime; return this; }
        public Properties strength(float destroyTime, float resistance) { return m_60913_(destroyTime, resistance); }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }
        public Properties m_60955_() { return this; }
        /**
         * Records nothing here; Minecraft marks the block as not occluding neighbouring faces.
         */
        public Properties noOcclusion() { return this; }
        public Properties m_60910_() { this.hasCollision = false; return this; }
        public Properties m_60966_() { return m_60978_(0.0F); }
        public Properties m_60977_() { this.isRandomlyTicking = true; return this; }
        public Properties m_60999_() { return this; }
        public Properties m_222994_() { this.noLootTable = true; return this; }
        public Properties m_280170_() { return this; }
        public Properties m_60988_() { return this; }
        public Properties m_60996_() { return this; }
        public Properties m_278166_(PushReaction reaction) { return this; }
        public Properties m_284180_(MapColor color) { return this; }
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) { return this; }
        /**
         * The predicate is dropped here; Minecraft keeps it to decide where mobs may spawn.
         */
        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) { return this; }
        public Properties m_60924_(StatePredicate predicate) { return this; }
        public Properties m_60960_(StatePredicate predicate) { return this; }
        public Properties m_60971_(StatePredicate predicate) { return this; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        protected abstract BlockState m_7160_();

        public Block m_60734_() { return f_61112_; }
        public Block getBlock() { return f_61112_; }
        public boolean m_60713_(Block block) { return f_61112_ == block; }
        public boolean is(Block block) { return m_60713_(block); }
        /**
         * Always false here, unlike Minecraft, which checks whether the block belongs to the tag.
         */
        public boolean m_204336_(TagKey<Block> tag) { return false; }
        public boolean is(TagKey<Block> tag) { return m_204336_(tag); }
        public boolean m_60795_() { return f_61112_ instanceof net.minecraft.world.level.block.AirBlock; }
        public boolean isAir() { return m_60795_(); }
        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moved) { f_61112_.m_6810_(m_7160_(), level, pos, newState, moved); }
        public FluidState m_60819_() { return f_61112_.m_5888_(m_7160_()); }
        /**
         * Always false here; Minecraft tests the face of the block's support shape.
         */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction direction) { return false; }
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return false; }
        public boolean m_60710_(LevelReader level, BlockPos pos) { return f_61112_.m_7898_(m_7160_(), level, pos); }
        public boolean m_247087_() { return false; }
        public boolean m_60629_(BlockPlaceContext context) { return f_61112_.m_6864_(m_7160_(), context); }
        public float m_60800_(BlockGetter level, BlockPos pos) { return f_61112_.f_60439_.destroyTime; }
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return m_60800_(level, pos); }
        public int m_60791_() { return f_61112_.f_60439_.lightEmission.applyAsInt(m_7160_()); }
        public int getLightEmission(BlockGetter level, BlockPos pos) { return f_61112_.getLightEmission(m_7160_(), level, pos); }
        public boolean m_60796_(BlockGetter level, BlockPos pos) { return false; }
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return f_61112_.m_5939_(m_7160_(), level, pos, context); }
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return f_61112_.m_5940_(m_7160_(), level, pos, context); }
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60816_(BlockGetter level, BlockPos pos) { return f_61112_.m_7947_(m_7160_(), level, pos); }
        public VoxelShape m_60771_(BlockGetter level, BlockPos pos, CollisionContext context) { return f_61112_.m_5909_(m_7160_(), level, pos, context); }
        public boolean m_60828_(BlockGetter level, BlockPos pos) { return false; }
        public boolean m_60831_(BlockGetter level, BlockPos pos) { return false; }
        public boolean m_280555_() { return false; }
        public boolean m_155947_() { return f_61112_ instanceof net.minecraft.world.level.block.EntityBlock; }
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return f_61112_.m_6227_(m_7160_(), level, hit.m_82425_(), player, hand, hit); }
        public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return f_61112_.getSoundType(m_7160_(), level, pos, entity); }
        public boolean canSustainPlant(BlockGetter level, BlockPos pos, Direction facing, net.minecraftforge.common.IPlantable plantable) { return f_61112_.canSustainPlant(m_7160_(), level, pos, facing, plantable); }
        public void m_60682_(Level level, BlockPos pos, Entity entity) { f_61112_.m_7892_(m_7160_(), level, pos, entity); }
        public int getExpDrop(LevelReader level, RandomSource random, BlockPos pos, int fortune, int silkTouch) { return f_61112_.getExpDrop(m_7160_(), level, random, pos, fortune, silkTouch); }
        public boolean m_60643_(BlockGetter level, BlockPos pos, EntityType<?> type) { return false; }
        public boolean m_60823_() { return f_61112_.m_6724_(m_7160_()); }
        public boolean m_60647_(BlockGetter level, BlockPos pos, PathComputationType type) { return f_61112_.m_7357_(m_7160_(), level, pos, type); }
        public int m_60739_(BlockGetter level, BlockPos pos) { return f_61112_.m_7753_(m_7160_(), level, pos); }
        /**
         * Uses the position's hash code here; Minecraft mixes the coordinates into a seed of its
         * own.
         */
        public long m_60726_(BlockPos pos) { return pos.hashCode(); }
        public RenderShape m_60799_() { return f_61112_.m_7514_(m_7160_()); }
        public boolean m_280296_() { return false; }
        public int m_60746_(BlockGetter level, BlockPos pos, Direction direction) { return f_61112_.m_6378_(m_7160_(), level, pos, direction); }
        public int m_60775_(BlockGetter level, BlockPos pos, Direction direction) { return f_61112_.m_6376_(m_7160_(), level, pos, direction); }
        public int m_60674_(Level level, BlockPos pos) { return f_61112_.m_6782_(m_7160_(), level, pos); }
        public float m_60625_(Player player, BlockGetter level, BlockPos pos) { return f_61112_.m_5880_(m_7160_(), player, level, pos); }
        public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) { return f_61112_.canEntityDestroy(m_7160_(), level, pos, entity); }
        /**
         * Fixed at 0.6 here; Forge asks the block, which gives its own friction setting.
         */
        public float getFriction(LevelReader level, BlockPos pos, Entity entity) { return 0.6F; }
        /**
         * Always harp here; Minecraft returns the instrument set in the block's properties.
         */
        public NoteBlockInstrument m_280603_() { return NoteBlockInstrument.HARP; }
        public boolean m_60631_(BlockGetter level, BlockPos pos) { return f_61112_.m_7420_(m_7160_(), level, pos); }
        public float m_60792_(BlockGetter level, BlockPos pos) { return f_61112_.m_7749_(m_7160_(), level, pos); }
        public boolean canHarvestBlock(BlockGetter level, BlockPos pos, Player player) { return f_61112_.canHarvestBlock(m_7160_(), level, pos, player); }
        public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) { return f_61112_.onDestroyedByPlayer(m_7160_(), level, pos, player, willHarvest, fluid); }
        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { f_61112_.m_213898_(m_7160_(), level, pos, random); }
        /**
         * Empty here; Minecraft updates the shapes of the neighbouring blocks.
         */
        public void m_60701_(LevelAccessor level, BlockPos pos, int flags) {}
        public boolean m_60803_() { return f_61112_.m_7899_(m_7160_()); }
        public boolean isLadder(LevelReader level, BlockPos pos, net.minecraft.world.entity.LivingEntity entity) { return f_61112_.isLadder(m_7160_(), level, pos, entity); }
        public float getEnchantPowerBonus(LevelReader level, BlockPos pos) { return f_61112_.getEnchantPowerBonus(m_7160_(), level, pos); }
        public boolean isFertile(BlockGetter level, BlockPos pos) { return f_61112_.isFertile(m_7160_(), level, pos); }
        public ItemStack getCloneItemStack(net.minecraft.world.phys.HitResult target, BlockGetter level, BlockPos pos, Player player) { return f_61112_.getCloneItemStack(m_7160_(), target, level, pos, player); }
    }
}
