package vellenix.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraftforge.event.level.NoteBlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Old note block materials and the arcane ears listening for notes. Tones are the legacy ones:
 * 0 harp, 1 bass drum (rock), 2 snare (sand), 3 hat (glass), 4 bass (wood).
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class ArcaneEarListening {
    /** Thaumcraft blocks that sound like the old rock, glass and wood materials in every state. */
    public static final TagKey<Block> WOOD = BlockTags.create(ResourceLocation.parse("thaumcraft:note_material/wood"));
    public static final TagKey<Block> ROCK = BlockTags.create(ResourceLocation.parse("thaumcraft:note_material/rock"));
    public static final TagKey<Block> GLASS = BlockTags.create(ResourceLocation.parse("thaumcraft:note_material/glass"));
    /**
     * The array index is the tone number, so this order must stay harp, bass drum, snare, hat,
     * bass.
     */
    static final NoteBlockInstrument[] INSTRUMENTS = {NoteBlockInstrument.HARP, NoteBlockInstrument.BASEDRUM,
            NoteBlockInstrument.SNARE, NoteBlockInstrument.HAT, NoteBlockInstrument.BASS};
    /**
     * Compared with squared distance, so 64 blocks is a limit of 4096.
     */
    private static final int RANGE = 64;
    /**
     * Weak keys let the garbage collector drop ears that are no longer referenced. Removed ears
     * are pruned when a note is played.
     */
    private static final Set<ArcaneEarBlockEntity> EARS = Collections.newSetFromMap(new WeakHashMap<>());

    private ArcaneEarListening() {
    }

    /** Legacy tone of a block used as note support. */
    public static int tone(BlockState state) {
        // A block in several tags takes the first match: rock, then glass, then wood. Untagged
        // blocks fall back to their instrument.
        if (state.m_204336_(ROCK)) return 1;
        if (state.m_204336_(GLASS)) return 3;
        if (state.m_204336_(WOOD)) return 4;
        return tone(state.m_280603_());
    }

    private static int tone(NoteBlockInstrument instrument) {
        return switch (instrument) {
            case BASEDRUM -> 1;
            // Soul sand and glowstone got their own instruments later; they were sand and glass.
            case SNARE, COW_BELL -> 2;
            case HAT, PLING -> 3;
            case BASS -> 4;
            // Every other instrument counts as harp.
            default -> 0;
        };
    }

    public static void register(ArcaneEarBlockEntity ear) {
        EARS.add(ear);
    }

    @SubscribeEvent
    public static void play(NoteBlockEvent.Play event) {
        // Only server-side levels are handled.
        if (!(event.getLevel() instanceof Level level) || level.f_46443_) return;
        // A note block standing on a Thaumcraft material plays that material's old instrument.
        BlockState support = level.m_8055_(event.getPos().m_7495_());
        if (support.m_204336_(ROCK) || support.m_204336_(GLASS) || support.m_204336_(WOOD))
            event.setInstrument(INSTRUMENTS[tone(support)]);
        // Read after any override, so ears hear the material's old instrument.
        int tone = tone(event.getInstrument());
        // Iterates a copy because stale ears are removed from EARS inside the loop.
        for (ArcaneEarBlockEntity ear : new ArrayList<>(EARS)) {
            if (ear.m_58901_()) {
                EARS.remove(ear);
                continue;
            }
            // Ears in other levels stay registered: they only register once, on their first tick.
            if (ear.m_58904_() == level && ear.note() == event.getVanillaNoteId() && ear.tone() == tone
                    && ear.m_58899_().m_123331_(event.getPos()) <= RANGE * RANGE)
                ear.trigger();
        }
    }
}
