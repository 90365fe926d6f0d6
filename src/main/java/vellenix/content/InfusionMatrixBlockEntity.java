/*
 * Runs an infusion craft from the block two above a center pedestal. A first wand use activates it
 * once the structure checks out, and a later use scans the nearby pedestals, matches an infusion
 * recipe against the center item and components, and hands the plan to an InfusionProcess. The
 * process then calls back through the Host methods to drain essentia and experience, mark
 * ingredients, trigger instability events and deliver the result. tick advances the process on the
 * server and runs sounds, start-up easing and intake effects on the client. Clients only see a
 * synced summary, which getUpdateTag writes and load reads.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.DistExecutor;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.client.InfusionIntakeEffects;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

public class InfusionMatrixBlockEntity extends BlockEntity implements WandInteractable, RevealedAspectContainer, InfusionProcess.Host {
    private final InfusionProcess process = new InfusionProcess();
    /**
     * Captured in start and promoted to lastRepeat only inside finish, so a craft that never
     * delivers a result never becomes repeatable.
     */
    private InfusionRepeat pendingRepeat;
    private InfusionRepeat lastRepeat;
    private InfusionLayout previewLayout;
    /**
     * Long.MIN_VALUE makes the first previewFor call scan. previewLayout is a cache kept apart
     * from layout, which only start and tick rewrite.
     */
    private long previewTick = Long.MIN_VALUE;
    private InfusionLayout layout = new InfusionLayout(List.of(), 0);
    private boolean active;
    /**
     * When true, the next server tick rescans layout. It starts true and is set again by load and
     * refreshSurroundings.
     */
    private boolean checkSurroundings = true;
    /**
     * Client-side mirrors filled by load from the update tag; accessors pick these or process by
     * level.isClientSide.
     */
    private boolean clientCrafting;
    private int ticks, clientInstability;
    private AspectAmounts clientAspects = new AspectAmounts();
    /**
     * Recent intake markers, each ending at an absolute game time; both sides prune them and the
     * server syncs them.
     */
    private final List<Source> sources = new ArrayList<>();

    public boolean repeat(ServerPlayer player) {
        // Requires the config switch and a previously finished craft; the actual placement rules
        // live in InfusionRepeat.
        return TCConfig.SERVER.revival.repeatInfusion.get() && lastRepeat != null && lastRepeat.place(this, player);
    }
    public boolean canRepeat(ServerPlayer player) {
        return TCConfig.SERVER.revival.repeatInfusion.get() && lastRepeat != null && lastRepeat.canPlace(this, player);
    }
    public InfusionMatrixBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.INFUSION_MATRIX_ENTITY.get(), pos, state); }

    public boolean active() { return active; }
    public Optional<InfusionRisk> riskFor(ServerPlayer player) { return previewFor(player).map(Preview::risk); }
    public Optional<Preview> previewFor(ServerPlayer player) {
        if (level == null || level.isClientSide || player.level() != level || !validLocation()) return Optional.empty();
        // Rescans at most once per 20 game ticks, for example a scan at tick 1000 is reused
        // through tick 1019.
        if (previewLayout == null || level.getGameTime() - previewTick >= 20) {
            previewLayout = InfusionLayout.scan(level, worldPosition);
            previewTick = level.getGameTime();
        }
        // While crafting, risk comes from the live process values instead of re-matching a recipe.
        if (crafting()) return Optional.of(new Preview(new InfusionRisk(process.recipeInstability(), previewLayout.symmetry(), process.instability()), process.required()));
        if (!(loadedEntity(worldPosition.below(2)) instanceof ArcanePedestalBlockEntity center) || center.isEmpty()) return Optional.empty();
        var components = previewLayout.pedestals().stream().map(this::loadedEntity).filter(ArcanePedestalBlockEntity.class::isInstance).map(ArcanePedestalBlockEntity.class::cast).map(pedestal -> pedestal.getItem(0)).filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList();
        var knowledge = KnowledgeSavedData.get(player.server).snapshot(player.getUUID());
        // A research key counts as known only when the player's knowledge snapshot contains that
        // marker; with no snapshot every key is unknown.
        var input = new InfusionRecipe.Input(center.getItem(0), components, key -> knowledge.map(value -> value.researchMarkers().contains(key)).orElse(false), TCConfig.SERVER.orderedInfusion.get());
        return InfusionRecipe.find(level, input).map(recipe -> { var plan = recipe.plan(input); return new Preview(InfusionRisk.preview(plan.instability(), previewLayout.symmetry()), plan.aspects()); });
    }
    public boolean crafting() { return level != null && level.isClientSide ? clientCrafting : process.crafting(); }
    public int instability() { return level != null && level.isClientSide ? clientInstability : process.instability(); }
    public void addInstability(int amount) {
        // Ignored on clients, when no craft is running, or for a zero amount.
        if (level == null || level.isClientSide || !process.crafting() || amount == 0) return;
        process.addInstability(amount);
        changed();
    }
    public List<Source> sources() { return List.copyOf(sources); }
    @Override public AspectAmounts revealedAspects() { return level != null && level.isClientSide ? clientAspects.copy() : process.remaining(); }
    public void activate() { active = true; changed(); }

    public void tick() {
        if (level == null) return;
        ticks++;
        // Runs on both sides, so client effects stop at the same game time the server drops the
        // marker.
        sources.removeIf(source -> source.expires() <= level.getGameTime());
        if (level.isClientSide) { tickAnimation(); DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> InfusionIntakeEffects.emit(this)); return; }
        if (checkSurroundings) { checkSurroundings = false; layout = InfusionLayout.scan(level, worldPosition); }
        // Structure is rechecked every 20 ticks while crafting and every 100 when idle. A broken
        // structure only clears active, which halts cycling below and leaves the process itself in
        // place.
        if (ticks % (crafting() ? 20 : 100) == 0 && !validLocation()) { active = false; changed(); return; }
        // One process cycle per process.delay() ticks, and only while active.
        if (active && crafting() && ticks % process.delay() == 0) { process.cycle(level.random, this); setChanged(); }
    }

    public float startUp;
    public int craftCount;
    private void tickAnimation() {
        if (crafting()) {
            // Plays the start sound on the first crafting tick, then the loop sound every 65
            // ticks.
            if (craftCount == 0 || craftCount % 65 == 0) level.playLocalSound(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), craftCount == 0 ? TCSounds.INFUSER_START.get() : TCSounds.INFUSER.get(), SoundSource.BLOCKS, 0.5F, 1, false);
            craftCount++;
        } else if (craftCount > 0) {
            // After crafting stops, the counter is capped at 50 and then drops by 2 per tick, so
            // 300 becomes 50, then 48 and so on.
            craftCount = Math.min(50, Math.max(0, craftCount - 2));
        }
        // Eases in by at least 0.001 per tick, or 10% of the current value once that is larger
        // (from 0.01 upward), snapping to 1 above 0.999.
        if (active && startUp != 1F) { startUp += Math.max(startUp / 10F, 0.001F); if (startUp > 0.999F) startUp = 1F; }
        // Decays by 10% per tick and snaps to 0 below 0.001.
        if (!active && startUp > 0F) { startUp -= startUp / 10F; if (startUp < 0.001F) startUp = 0F; }
    }

    /**
     * Valid means a pedestal two blocks below, plus infusion pillars at all four diagonal
     * neighbours on that level, with every chunk loaded.
     */
    public boolean validLocation() {
        if (level == null || !(loadedEntity(worldPosition.below(2)) instanceof ArcanePedestalBlockEntity)) return false;
        for (int x : new int[] { -1, 1 }) for (int z : new int[] { -1, 1 }) {
            var pos = worldPosition.offset(x, -2, z);
            if (!level.hasChunkAt(pos) || !level.getBlockState(pos).is(TCArcane.INFUSION_PILLAR.get())) return false;
        }
        return true;
    }

    /**
     * Returns null for unloaded chunks, so callers treat them like a missing block entity.
     */
    private BlockEntity loadedEntity(BlockPos pos) { return level != null && level.hasChunkAt(pos) ? level.getBlockEntity(pos) : null; }

    public void start(ServerPlayer player) {
        if (crafting()) return;
        // A start attempt on a broken structure also deactivates the matrix.
        if (!validLocation()) { active = false; changed(); return; }
        layout = InfusionLayout.scan(level, worldPosition);
        if (!(loadedEntity(worldPosition.below(2)) instanceof ArcanePedestalBlockEntity center) || center.isEmpty()) return;
        var components = pedestals().stream().map(pedestal -> pedestal.getItem(0)).filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList();
        // With no components on the surrounding pedestals, nothing starts and no feedback is
        // given.
        if (components.isEmpty()) return;
        var knowledge = KnowledgeSavedData.get(player.getServer()).snapshot(player.getUUID());
        var input = new InfusionRecipe.Input(center.getItem(0), components, key -> knowledge.map(value -> value.researchMarkers().contains(key)).orElse(false), TCConfig.SERVER.orderedInfusion.get());
        var recipe = InfusionRecipe.find(level, input);
        if (recipe.isEmpty()) return;
        var plan = recipe.get().planForCraft(input, level);
        // Captured before process.start, while the pedestals still hold the exact inputs.
        pendingRepeat = InfusionRepeat.capture(recipe.get(), center.getItem(0), pedestals());
        // The player name is carried through the process and comes back to finish to find the
        // crafter.
        process.start(plan, center.getItem(0), player.getGameProfile().getName(), layout.symmetry());
        level.playSound(null, worldPosition, TCSounds.CRAFT_START.get(), SoundSource.BLOCKS, 0.5F, 1F);
        changed();
    }

    @Override
    public boolean centerMatches(ItemStack expected) {
        if (!(loadedEntity(worldPosition.below(2)) instanceof ArcanePedestalBlockEntity center)) return false;
        return InfusionIngredient.centerMatches(center.getItem(0), expected);
    }
    @Override
    public InfusionProcess.Experience drainExperience() {
        // Checks players in a box 10 blocks around the matrix. Only the first one with a level
        // loses it, taking 0 or 1 magic damage, so each call drains at most one level.
        var players = level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(10));
        for (var player : players) if (player.experienceLevel > 0) {
            player.giveExperienceLevels(-1);
            player.hurt(level.damageSources().magic(), level.random.nextInt(2));
            addSource(worldPosition, player.getId(), 0, false, 15);
            level.playSound(null, player, SoundEvents.EXPERIENCE_USE, SoundSource.PLAYERS, 1F, 2F + level.random.nextFloat() * 0.4F);
            return InfusionProcess.Experience.DRAINED;
        }
        // Distinguishes an empty area from players who are all at level 0.
        return players.isEmpty() ? InfusionProcess.Experience.NO_PLAYERS : InfusionProcess.Experience.NO_LEVELS;
    }
    @Override
    public boolean drainEssentia(Aspect aspect) {
        var source = EssentiaSources.drain(this, aspect, null, 12, false);
        // On success, marks the drained position for 15 ticks with the aspect's colour.
        source.ifPresent(pos -> addSource(pos, 0, aspect.color(), true, 15));
        return source.isPresent();
    }
    @Override public List<ArcanePedestalBlockEntity> pedestals() {
        // Positions whose chunk is unloaded or whose block entity is not a pedestal are skipped,
        // so the list can be shorter than layout.pedestals().
        return layout.pedestals().stream().map(this::loadedEntity).filter(ArcanePedestalBlockEntity.class::isInstance).map(ArcanePedestalBlockEntity.class::cast).toList();
    }
    @Override public void ingredientStarted(BlockPos position) { addSource(position, 0, 0, false, 60); }
    private void addSource(BlockPos pos, int entity, int color, boolean essentia, int duration) {
        // A marker with the same position, entity, colour and kind is replaced, so repeated calls
        // only extend its expiry.
        sources.removeIf(source -> source.position().equals(pos) && source.entityId() == entity && source.color() == color && source.essentia() == essentia);
        sources.add(new Source(pos.immutable(), entity, color, essentia, level.getGameTime() + duration));
        changed();
    }
    /**
     * Passes every scanned pedestal position, loaded or not.
     */
    @Override public void instabilityEvent(int event) { InfusionInstability.apply((ServerLevel) level, worldPosition, layout.pedestals(), event); }
    @Override public void refreshSurroundings() { checkSurroundings = true; }
    @Override public void failed() { level.playSound(null, worldPosition, TCSounds.CRAFT_FAIL.get(), SoundSource.BLOCKS, 1, 0.6F); }

    @Override
    public void finish(InfusionOutput output, String name) {
        // If the center pedestal is gone, the result is dropped and no failure sound plays.
        if (!(loadedEntity(worldPosition.below(2)) instanceof ArcanePedestalBlockEntity center)) return;
        var result = output.apply(center.getItem(0));
        // An empty result fails the craft, except for outputs that consume the center, whose empty
        // result is the intended outcome.
        if (result.isEmpty() && !output.consumesCenter()) { failed(); return; }
        center.setFromInfusion(result);
        lastRepeat = pendingRepeat;
        pendingRepeat = null;
        setChanged();
        // The crafting event goes to the first online player whose profile name matches; if none
        // is online, no event fires.
        for (var player : level.players()) if (player instanceof ServerPlayer server && player.getGameProfile().getName().equals(name)) {
            ForgeEventFactory.firePlayerCraftingEvent(server, result, new SimpleContainer(0));
            break;
        }
        level.blockEvent(center.getBlockPos(), center.getBlockState().getBlock(), 12, 0);
    }

    /**
     * Flag 2 sends the block update to clients, which then receive getUpdateTag.
     */
    @Override public void changed() { setChanged(); if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2); }
    @Override protected void saveAdditional(CompoundTag tag) { super.saveAdditional(tag); tag.putBoolean("Active", active); tag.put("Process", process.save()); if (pendingRepeat != null) tag.put("PendingRepeat", pendingRepeat.save()); if (lastRepeat != null) tag.put("LastRepeat", lastRepeat.save()); }
    @Override public void load(CompoundTag tag) {
        super.load(tag);
        active = tag.getBoolean("Active");
        // Only disk saves contain Process, so its absence marks a client update tag.
        if (tag.contains("Process")) {
            process.load(tag.getCompound("Process"));
            checkSurroundings = true;
            pendingRepeat = InfusionRepeat.load(tag.getCompound("PendingRepeat"), worldPosition);
            lastRepeat = InfusionRepeat.load(tag.getCompound("LastRepeat"), worldPosition);
        } else {
            clientCrafting = tag.getBoolean("Crafting");
            clientInstability = tag.getInt("Instability");
            clientAspects = AspectNbt.read(tag, TCAspects.catalog()).amounts();
            sources.clear();
            for (var entry : tag.getList("Sources", 10)) {
                var row = (CompoundTag) entry;
                var pos = BlockPos.of(row.getLong("Position"));
                // Keeps only sources within 127 blocks on every axis; the long casts keep the
                // subtraction from overflowing. A source 200 blocks east is dropped.
                if (Math.abs((long) pos.getX() - worldPosition.getX()) <= 127 && Math.abs((long) pos.getY() - worldPosition.getY()) <= 127 && Math.abs((long) pos.getZ() - worldPosition.getZ()) <= 127)
                    sources.add(new Source(pos, row.getInt("Entity"), row.getInt("Color"), row.getBoolean("Essentia"), row.getLong("Expires")));
            }
        }
    }
    /**
     * Omits Process on purpose, so the client's load takes the mirror branch.
     */
    @Override public CompoundTag getUpdateTag() {
        var tag = new CompoundTag();
        tag.putBoolean("Active", active);
        tag.putBoolean("Crafting", process.crafting());
        tag.putInt("Instability", process.instability());
        AspectNbt.write(tag, process.remaining());
        var list = new ListTag();
        for (var source : sources) {
            var row = new CompoundTag();
            row.putLong("Position", source.position().asLong());
            row.putInt("Entity", source.entityId());
            row.putInt("Color", source.color());
            row.putBoolean("Essentia", source.essentia());
            row.putLong("Expires", source.expires());
            list.add(row);
        }
        tag.put("Sources", list);
        return tag;
    }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public AABB getRenderBoundingBox() { return new AABB(worldPosition).inflate(1); }

    @Override
    public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        // Only the server player path acts; client calls pass.
        if (!(context.getPlayer() instanceof ServerPlayer player)) return InteractionResult.PASS;
        if (!level.mayInteract(player, worldPosition) || !player.mayUseItemAt(worldPosition, context.getClickedFace(), wand)) return InteractionResult.FAIL;
        // Wand flow: an active, idle matrix tries to start a craft, and an inactive one on a valid
        // structure is only activated.
        if (active && !crafting()) { start(player); return InteractionResult.SUCCESS; }
        if (!active && validLocation()) { activate(); return InteractionResult.SUCCESS; }
        return InteractionResult.PASS;
    }
    /**
     * Hands the wand back unchanged; the hold and release callbacks do nothing.
     */
    @Override public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) { return Optional.of(wand); }
    @Override public void onWandUseTick(ItemStack wand, Player player, int remaining) {}
    @Override public void onWandRelease(ItemStack wand, Level level, Player player, int remaining) {}

    /**
     * entityId is a player's entity id for experience drains and 0 otherwise; expires is an
     * absolute game time.
     */
    public record Source(BlockPos position, int entityId, int color, boolean essentia, long expires) {}
    public record Preview(InfusionRisk risk, AspectAmounts required) {}
}
