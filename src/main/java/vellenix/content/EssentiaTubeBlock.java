/*
 * Places tube blocks of a fixed EssentiaTubeFlow kind, each backed by an EssentiaTubeBlockEntity
 * ticked through the ESSENTIA_TUBE_ENTITY ticker. parts turns connected sides into arm boxes plus
 * a core box, which feed both the outline and tracePart, while collision is a single box stretched
 * toward neighbors. Valve and filter kinds add right-click actions on the tube's flow, buffers
 * drive a comparator signal, and a filtered tube drops its label when replaced by a different
 * block.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EssentiaTubeBlock extends BaseEntityBlock {
    /**
     * Fixed per block; decides which click actions apply and whether the comparator reads the
     * stored amount.
     */
    private final EssentiaTubeFlow.Kind kind;

    public EssentiaTubeBlock(EssentiaTubeFlow.Kind kind) {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(0.5f,3f)
                .m_60918_(SoundType.f_56743_).m_60955_());
        this.kind = kind;
    }

    public EssentiaTubeFlow.Kind kind() { return kind; }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state){
        return new EssentiaTubeBlockEntity(pos,state);
    }

    @Override public RenderShape m_7514_(BlockState state){ return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
            BlockState state, BlockEntityType<T> type){
        // Bound only when the requested type is ESSENTIA_TUBE_ENTITY; there is no level-side check
        // here.
        return m_152132_(type, TCArcane.ESSENTIA_TUBE_ENTITY.get(),
                (world, pos, blockState, tube) -> tube.tick());
    }

    /** Boxes of the connected side arms keyed by side index, plus the core at index 6. */
    public static Map<Integer, AABB> parts(EssentiaTubeBlockEntity tube){
        // Arms reach from a face to the center with a 0.42 to 0.58 cross-section, keyed in
        // Direction.values() order; the core comes last under 6, spanning 0.25 to 0.75 for a
        // buffer and 0.34375 to 0.65625 otherwise.
        var result = new LinkedHashMap<Integer, AABB>(); double min=.42f, max=.58f;
        for(var side : Direction.values()) if(tube.hasTransport(side)) result.put(side.m_122411_(), switch(side){
            case DOWN  -> new AABB(min,0,min,max,.5,max);
            case UP    -> new AABB(min,.5,min,max,1,max);
            case NORTH -> new AABB(min,min,0,max,max,.5);
            case SOUTH -> new AABB(min,min,.5,max,max,1);
            case WEST  -> new AABB(0,min,min,.5,max,max);
            case EAST  -> new AABB(.5,min,min,1,max,max);
        });
        double core = tube.flow().kind()==EssentiaTubeFlow.Kind.BUFFER ? .25 : .34375;
        result.put(6, new AABB(core,core,core,1-core,1-core,1-core));
        return result;
    }

    /** Returns the nearest part intersected by the player's block-reach ray. */
    public static int tracePart(EssentiaTubeBlockEntity tube, Player player){
        // Casts from the eyes along the look vector for getBlockReach() blocks and keeps the
        // nearest hit by m_82557_; the strict comparison keeps the earlier part on ties, and -1
        // means no part was hit.
        var eye = player.m_146892_(); var end = eye.m_82549_(player.m_20154_().m_82490_(player.getBlockReach()));
        double closest = Double.POSITIVE_INFINITY; int result = -1;
        for(var entry : parts(tube).entrySet()){
            var box = entry.getValue().m_82338_(tube.m_58899_());
            var hit = box.m_82371_(eye,end);
            if(hit.isPresent()){
                double distance = eye.m_82557_(hit.get());
                if(distance < closest){ closest = distance; result = entry.getKey(); }
            }
        }
        return result;
    }

    /** The outline is the union of the tube's parts. */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context){
        // Without a tube entity the outline is the 5.5 to 10.5 pixel cube, the size of a
        // non-buffer core (0.34375 × 16 = 5.5).
        if(!(level.m_7702_(pos) instanceof EssentiaTubeBlockEntity tube))
            return m_49796_(5.5,5.5,5.5,10.5,10.5,10.5);
        var shape = Shapes.m_83040_();
        for(var part : parts(tube).values())
            shape = Shapes.m_83110_(shape, Shapes.m_83064_(part));
        return shape;
    }

    @Override public boolean m_7278_(BlockState state){ return true; }

    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context){
        // One box grows from the 0.375 to 0.625 cube to each face with a non-null neighbor, with
        // min and max serving X; WEST plus NORTH gives x 0 to 0.625 and z 0 to 0.625, covering the
        // corner between the arms.
        double min=.375, max=.625, minY=min, maxY=max, minZ=min, maxZ=max;
        if(level.m_7702_(pos) instanceof EssentiaTubeBlockEntity tube) for(var side : Direction.values())
            if(tube.neighbor(side) != null) switch(side){
                case DOWN -> minY = 0; case UP -> maxY = 1;
                case NORTH -> minZ = 0; case SOUTH -> maxZ = 1;
                case WEST -> min = 0; case EAST -> max = 1;
            }
        return Shapes.m_83064_(new AABB(min,minY,minZ,max,maxY,maxZ));
    }

    /** A buffer's comparator output scales with its stored amount. */
    @Override public int m_6782_(BlockState state, Level level, BlockPos pos) {
        if (kind == EssentiaTubeFlow.Kind.BUFFER && level.m_7702_(pos)
                instanceof EssentiaTubeBlockEntity tube) {
            int amount = tube.essentiaAmount(null);
            // Integer math: 8 stored gives 8 × 14 / 8 + 1 = 15, 1 gives 1 + 1 = 2, and any
            // non-zero amount gives at least 1.
            return amount * 14 / 8 + (amount > 0 ? 1 : 0);
        }
        return 0;
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit){
        if(!(level.m_7702_(pos) instanceof EssentiaTubeBlockEntity tube))
            return InteractionResult.PASS;
        var held = player.m_21120_(hand); var flow = tube.flow();
        // Both the m_7966_ and m_36204_ checks must pass before any kind-specific action.
        if(!level.m_7966_(player,pos) || !player.m_36204_(pos,hit.m_82434_(),held))
            return InteractionResult.FAIL;
        if(kind==EssentiaTubeFlow.Kind.VALVE){
            // Wands, resonators and tube block items pass through, so their own use runs instead
            // of a toggle.
            if(held.m_41720_() instanceof CastingWandItem || held.m_41720_() instanceof EssentiaResonatorItem
                    || held.m_41720_() instanceof BlockItem item && item.m_40614_() instanceof EssentiaTubeBlock)
                return InteractionResult.PASS;
            // Only the server toggles; each side returns m_19078_ of its own f_46443_ flag.
            if(!level.f_46443_) flow.toggleValve();
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if(kind==EssentiaTubeFlow.Kind.FILTER){
            // When m_6144_ is true and a filter is set, the server clears it and drops one label a
            // third of a block toward the clicked face on X and Z only; the EAST face gives x +
            // 0.5 + 1/3.
            if(player.m_6144_() && flow.filter() != null){
                if(!level.f_46443_){ flow.filter(null); var side = hit.m_82434_();
                    level.m_7967_(new ItemEntity(level,pos.m_123341_()+.5+side.m_122429_()/3d,
                        pos.m_123342_()+.5,pos.m_123343_()+.5+side.m_122431_()/3d,
                        new ItemStack(TCItems.JAR_LABEL.get()))); page(level,pos); }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // Only an unfiltered tube takes a label: its first stored aspect becomes the filter
            // and one label is used up, while a label with no aspects changes nothing.
            if(flow.filter()==null && held.m_150930_(TCItems.JAR_LABEL.get())){
                var named = TCItems.JAR_LABEL.get().storedAspects(held);
                if(!level.f_46443_ && !named.aspects().isEmpty()){
                    flow.filter(named.aspects().get(0)); held.m_41774_(1); page(level,pos); }
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Plays PAGE at the tube with no player, at volume and pitch 1.
     */
    private static void page(Level level, BlockPos pos){ level.m_5594_(null,pos,
            TCSounds.PAGE.get(),SoundSource.BLOCKS,1,1); }

    @Override public void m_6810_(BlockState state, Level level, BlockPos pos,
            BlockState replacement, boolean moved){
        // A label drops only on the server, only when the replacement is a different block and a
        // filter is set, and before the superclass removal runs.
        if(!state.m_60713_(replacement.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof EssentiaTubeBlockEntity tube
                && tube.flow().filter()!=null)
            m_49840_(level,pos,new ItemStack(TCItems.JAR_LABEL.get()));
        super.m_6810_(state,level,pos,replacement,moved);
    }
}
