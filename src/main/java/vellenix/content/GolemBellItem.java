/*
 * Implements a bell item that selects a golem, edits that golem's location markers, and packs
 * golems or traveling trunks back into items. Using the bell on a golem stores the golem's entity
 * id, home position, facing and markers in the stack's tag. Later block clicks go through
 * changeMarker, which rebuilds the marker list from that tag, toggles or recolors one marker, and
 * writes the list back. If the selected golem still resolves, the same list is copied onto it. Tag
 * and marker edits happen only while the level's f_46443_ flag is false.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import thaumcraft.api.golems.GolemAnchor;
import thaumcraft.api.golems.GolemLocations;

public class GolemBellItem extends Item {
    /**
     * Maps a golem material to the placer item created when a golem is packed up.
     */
    private final Function<GolemMaterial, Item> placers;
    /**
     * Maps a core ordinal to the loose core item dropped when a golem is dismantled.
     */
    private final IntFunction<Item> cores;
    /**
     * Maps an upgrade index to its item; both golem and trunk dismantling use it.
     */
    private final IntFunction<Item> upgrades;

    public GolemBellItem(Properties properties, Function<GolemMaterial, Item> placers,
                         IntFunction<Item> cores, IntFunction<Item> upgrades) {
        super(properties.m_41487_(1));
        this.placers = placers;
        this.cores = cores;
        this.upgrades = upgrades;
    }

    /**
     * Looks up the entity id stored under "golemid" in the given level. Returns null if the stack
     * has no tag or no such key, if the id names an entity that is not a GolemEntity, or if the
     * golem fails m_6084_.
     */
    public static GolemEntity selected(ItemStack stack, Level level) {
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_("golemid")) {
            return null;
        }
        var entity = level.m_6815_(stack.m_41783_().m_128451_("golemid"));
        return entity instanceof GolemEntity golem && golem.m_6084_() ? golem : null;
    }

    /**
     * Removing every key before a new selection is written stops stale values from carrying over,
     * such as golemhomeanchor and MovingMarkerFrames, which this class never rewrites.
     */
    private static void clearSelection(CompoundTag tag) {
        String[] keys = {"golemid", "markers", "golemhomex", "golemhomey", "golemhomez",
                "golemhomeface", "golemhomeanchor", "MovingMarkerFrames"};
        for (String key : keys) {
            tag.m_128473_(key);
        }
    }

    /**
     * Selects a golem. While f_46443_ is false, it clears the old selection, then stores markers,
     * entity id, home coordinates and facing under the keys that selected and changeMarker read.
     * When the flag is set, only m_6674_ runs. The returned result follows the same flag.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
        if (!(entity instanceof GolemEntity golem)) {
            return InteractionResult.PASS;
        }
        if (!golem.m_9236_().f_46443_) {
            var tag = stack.m_41784_();
            clearSelection(tag);
            golem.markers().inDimension(golem.m_9236_().m_46472_().m_135782_());
            tag.m_128365_("markers", golem.markers().save());
            tag.m_128405_("golemid", golem.m_19879_());
            tag.m_128405_("golemhomex", golem.home().m_123341_());
            tag.m_128405_("golemhomey", golem.home().m_123342_());
            tag.m_128405_("golemhomez", golem.home().m_123343_());
            tag.m_128405_("golemhomeface", golem.homeFacing().m_122411_());
            tone(golem.m_9236_(), golem.m_20183_());
        } else {
            player.m_6674_(hand);
        }
        return InteractionResult.m_19078_(golem.m_9236_().f_46443_);
    }

    /**
     * Empties the marker list both in the stack tag and on the selected golem, then plays the
     * tone. Does nothing if no live golem is selected or if the player's level has f_46443_ set.
     */
    public static void resetMarkers(ItemStack stack, Player player) {
        GolemEntity golem = selected(stack, player.m_9236_());
        if (golem == null || player.m_9236_().f_46443_) {
            return;
        }
        stack.m_41784_().m_128365_("markers", new ListTag());
        golem.markers().replace(List.of());
        tone(player.m_9236_(), player.m_20183_());
    }

    /**
     * Reruns the m_41435_ trace with SOURCE_ONLY fluid clipping instead of using the context's own
     * hit, so the marker lands on whatever the player is looking at. Returns PASS when the context
     * has no player.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }
        BlockHitResult hit = m_41435_(context.m_43725_(), player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() == HitResult.Type.BLOCK && !context.m_43725_().f_46443_) {
            changeMarker(stack, player, hit.m_82425_(), hit.m_82434_());
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    /**
     * Handles use in the air. It acts only when the trace hits a block whose fluid state passes
     * m_76170_; otherwise the stack comes back through m_19098_ and nothing changes.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() != HitResult.Type.BLOCK || !level.m_6425_(hit.m_82425_()).m_76170_()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!level.f_46443_) {
            changeMarker(stack, player, hit.m_82425_(), hit.m_82434_());
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Binds a GolemAnchor only in a ServerLevel with GolemLocations enabled. Otherwise the anchor
     * is null, and find falls back to full marker equality.
     */
    public static void changeMarker(ItemStack stack, Player player, BlockPos pos, Direction face) {
        GolemAnchor anchor = player.m_9236_() instanceof ServerLevel server && GolemLocations.enabled()
                ? GolemLocations.bind(server, pos, face) : null;
        changeMarker(stack, player, pos, face, anchor);
    }

    /**
     * The stored list goes through GolemMarkers and then GolemMarker.load, so entries that fail to
     * load are silently dropped. Without colors, a matching marker of color -1 is removed and a
     * missing one is added. With colors, a marker matched at color c is replaced by color c+1, so
     * repeated clicks step a marker through -1, 0, …, 15 and then remove it.
     */
    public static void changeMarker(ItemStack stack, Player player, BlockPos pos, Direction face, GolemAnchor anchor) {
        Level level = player.m_9236_();
        if (level.f_46443_) {
            return;
        }
        var stored = new GolemMarkers();
        stored.load(stack.m_41784_().m_128437_("markers", 10));
        var markers = new ArrayList<GolemMarker>();
        for (var tag : stored.save()) {
            GolemMarker.load((CompoundTag) tag).ifPresent(markers::add);
        }

        GolemEntity golem = selected(stack, level);
        // Colors apply only while a live golem is selected and configuration().upgrades(4) is
        // positive; with no selection the uncolored path runs.
        boolean colored = golem != null && golem.configuration().upgrades(4) > 0;

        int index = -1;
        int color = 0;
        if (colored) {
            // Tries colors -1 through 15 and stops at the first match. With no match the loop
            // exits with color 16 and index -1, which leads to the add branch with color -1.
            for (color = -1; color < 16; color++) {
                index = find(markers, new GolemMarker(pos, level.m_46472_().m_135782_(), face, (byte) color, anchor));
                if (index >= 0) {
                    break;
                }
            }
        } else {
            index = find(markers, new GolemMarker(pos, level.m_46472_().m_135782_(), face, (byte) -1, anchor));
        }

        if (index >= 0) {
            markers.remove(index);
            // Example: a match at color 3 pre-increments to 4 and re-adds the marker in color 4. A
            // match at 15 becomes 16, fails the check, and the marker is just removed. Because of
            // short-circuiting, a player passing m_6144_ skips the increment and always removes.
            if (colored && !player.m_6144_() && ++color <= 15) {
                markers.add(new GolemMarker(pos, level.m_46472_().m_135782_(), face, (byte) color, anchor));
            }
        } else {
            markers.add(new GolemMarker(pos, level.m_46472_().m_135782_(), face, (byte) -1, anchor));
        }

        // The list is saved to the stack first. Then a stored golemid whose golem no longer
        // resolves wipes the whole selection, while a live golem receives the same list.
        stored.replace(markers);
        stack.m_41784_().m_128365_("markers", stored.save());
        if (stack.m_41784_().m_128441_("golemid")) {
            if (golem == null) {
                clearSelection(stack.m_41784_());
            } else {
                golem.markers().replace(markers);
            }
        }
        tone(level, pos);
    }

    // Markers that both carry an anchor match by dimension, anchor and color;
    // otherwise they must be fully equal.
    private static int find(List<GolemMarker> markers, GolemMarker query) {
        // Returns the first match, so when duplicates exist only the earliest is removed.
        for (int i = 0; i < markers.size(); i++) {
            GolemMarker marker = markers.get(i);
            boolean same = query.anchor() != null && marker.anchor() != null
                    ? query.dimension().equals(marker.dimension()) && query.anchor().equals(marker.anchor())
                            && query.color() == marker.color()
                    : query.equals(marker);
            if (same) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pitch is 1.0 plus a tenth of m_188501_, and volume is fixed at 0.7.
     */
    private static void tone(Level level, BlockPos pos) {
        level.m_5594_(null, pos, SoundEvents.f_11871_, SoundSource.PLAYERS, 0.7F,
                1.0F + level.f_46441_.m_188501_() * 0.1F);
    }

    /**
     * Packs a golem into its placer item. Trunks are handed to recoverTrunk, and when f_46443_ is
     * set only m_21373_ runs. A plain click stores name, decorations, core, upgrades, markers and
     * filter inventory in the placer's tag so the golem can be rebuilt. A click while m_6144_
     * holds keeps only the extension data and advanced flag, and instead adds the core and some
     * upgrades as separate drops.
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        if (entity instanceof TravelingTrunkEntity trunk) {
            return recoverTrunk(player, trunk);
        }
        if (!(entity instanceof GolemEntity golem) || !golem.m_6084_()) {
            return false;
        }
        if (golem.m_9236_().f_46443_) {
            golem.m_21373_();
            return true;
        }

        GolemConfiguration config = golem.configuration();
        var dropped = new ItemStack(placers.apply(config.material()));
        var tag = dropped.m_41784_();
        config.saveExtension(tag);
        var drops = new ArrayList<ItemStack>();

        if (config.advanced()) {
            tag.m_128344_("advanced", (byte) 1);
        }
        if (player.m_6144_()) {
            if (config.core() != null) {
                drops.add(new ItemStack(cores.apply(config.core().ordinal())));
            }
            for (int i : config.upgrades()) {
                // Negative upgrade entries are skipped; each other upgrade is dropped only when
                // m_188499_ returns true.
                if (i >= 0 && golem.m_217043_().m_188499_()) {
                    drops.add(new ItemStack(upgrades.apply(i)));
                }
            }
        } else {
            if (golem.m_8077_()) {
                dropped.m_41714_(golem.m_7770_());
            }
            if (!config.decorations().isEmpty()) {
                tag.m_128359_("deco", config.decorations());
            }
            if (config.core() != null) {
                tag.m_128344_("core", (byte) config.core().ordinal());
            }
            tag.m_128382_("upgrades", config.upgrades());
            golem.markers().inDimension(golem.m_9236_().m_46472_().m_135782_());
            tag.m_128365_("markers", golem.markers().save());
            var filter = new CompoundTag();
            golem.filters().save(filter);
            // Filters are written into a scratch tag, and only its "Inventory" list of compound
            // tags (NBT type 10) is copied onto the item.
            tag.m_128365_("Inventory", filter.m_128437_("Inventory", 10));
        }

        // If m_5552_ returns null for the placer, the method returns before leftovers, cargo,
        // sound or m_146870_, so the golem stays in the world.
        if (golem.m_5552_(dropped, 0.5F) == null) {
            return true;
        }
        for (ItemStack leftover : drops) {
            golem.m_5552_(leftover, 0.5F);
        }
        golem.dropCargo();
        golem.m_5496_(TCSounds.ZAP.get(), 0.5F, 1.0F);
        golem.m_146870_();
        return true;
    }

    /**
     * Follows the same pattern for a traveling trunk, gated by mayOpen. An intact pickup keeps the
     * name and upgrade number, and for upgrade 4 also the saved inventory. A dismantle while
     * m_6144_ holds yields a bare trunk item and possibly the upgrade item.
     */
    private boolean recoverTrunk(Player player, TravelingTrunkEntity trunk) {
        if (!trunk.m_6084_() || !trunk.mayOpen(player)) {
            return false;
        }
        if (trunk.m_9236_().f_46443_) {
            trunk.m_21373_();
            return true;
        }

        var dropped = new ItemStack(TCItems.TRAVELING_TRUNK.get());
        boolean dismantle = player.m_6144_();
        if (!dismantle) {
            if (trunk.m_8077_()) {
                dropped.m_41714_(trunk.m_7770_());
            }
            dropped.m_41784_().m_128344_("upgrade", (byte) trunk.upgrade());
            if (trunk.upgrade() == 4) {
                dropped.m_41784_().m_128365_("inventory", trunk.saveInventory());
            }
        }

        if (trunk.m_5552_(dropped, 0.5F) == null) {
            return true;
        }
        // Runs only after the trunk item was spawned, so a failed drop never produces a spare
        // upgrade.
        if (dismantle && trunk.upgrade() >= 0 && trunk.m_217043_().m_188499_()) {
            trunk.m_5552_(new ItemStack(upgrades.apply(trunk.upgrade())), 0.5F);
        }
        // The inventory only travels inside the item for an intact upgrade-4 trunk.
        if (dismantle || trunk.upgrade() != 4) {
            trunk.dropInventory();
        }
        trunk.m_5496_(TCSounds.ZAP.get(), 0.5F, 1.0F);
        trunk.m_146870_();
        return true;
    }
}
