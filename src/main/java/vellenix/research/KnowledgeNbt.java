package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import vellenix.aspect.AspectCatalog;

/**
 * Deterministic NBT form of a player's knowledge. Equal knowledge always writes equal tags, so
 * callers compare knowledge by comparing the written tags.
 */
public class KnowledgeNbt {
    /**
     * Problems are copied so the result cannot change after read returns.
     */
    public record ReadResult(PlayerKnowledge knowledge, List<String> problems) {
        public ReadResult {
            problems = List.copyOf(problems);
        }
    }

    private KnowledgeNbt() {
    }

    /**
     * Lists are filled in the knowledge's own iteration order, which the equal-tags promise
     * depends on.
     */
    public static CompoundTag write(PlayerKnowledge knowledge) {
        var tag = new CompoundTag();
        var aspects = new ListTag();
        // Discovery order is kept; pools are stored as the shorts they are read back as.
        knowledge.knownAspects().keySet().forEach(aspect -> {
            var row = new CompoundTag();
            row.m_128359_("key", aspect.tag());
            row.m_128376_("amount", knowledge.pool(aspect));
            aspects.add(row);
        });
        tag.m_128365_("aspects", aspects);
        tag.m_128365_("research", strings(knowledge.researchMarkers()));
        // Every scan list is written even when empty, so a cleared list still has its key.
        for (var kind : PlayerKnowledge.ScanKind.values())
            tag.m_128365_(scanKey(kind), strings(knowledge.scannedKeys(kind)));
        for (var kind : PlayerKnowledge.WarpKind.values())
            tag.m_128405_(warpKey(kind), knowledge.warp(kind));
        tag.m_128405_("warp_counter", knowledge.warpCounter());
        // Default preferences are left out, so knowledge rebuilt from a sync snapshot, which
        // carries no preferences, writes the same tag.
        if (!knowledge.researchPreferences().equals(ResearchPreferences.DEFAULT))
            tag.m_128405_("preferences", knowledge.researchPreferences().packed());
        return tag;
    }

    /** Keeps every readable part and reports the rest, in the manner of AspectNbt.read. */
    public static ReadResult read(CompoundTag tag, AspectCatalog catalog) {
        var knowledge = new PlayerKnowledge(catalog);
        var problems = new ArrayList<String>();
        // 10 = compound, 8 = string, 99 = any number.
        var aspects = tag.m_128437_("aspects", 10);
        for (int index = 0; index < aspects.size(); index++) {
            var row = aspects.m_128728_(index);
            var aspect = catalog.find(row.m_128461_("key"));
            // A bad row is skipped rather than failing the whole tag: a missing or non-numeric
            // amount, or a key naming no aspect. Its index and key go into problems.
            if (!row.m_128425_("amount", 99) || aspect.isEmpty()) {
                problems.add("Invalid aspect pool at " + index + ": " + row.m_128461_("key"));
                continue;
            }
            knowledge.setPool(aspect.get(), row.m_128448_("amount"));
        }
        var research = tag.m_128437_("research", 8);
        // Research and scan strings are passed on without any check.
        for (int index = 0; index < research.size(); index++) knowledge.rememberResearch(research.m_128778_(index));
        for (var kind : PlayerKnowledge.ScanKind.values()) {
            var scans = tag.m_128437_(scanKey(kind), 8);
            for (int index = 0; index < scans.size(); index++) knowledge.rememberScan(kind, scans.m_128778_(index));
        }
        for (var kind : PlayerKnowledge.WarpKind.values()) knowledge.setWarp(kind, tag.m_128451_(warpKey(kind)));
        knowledge.setWarpCounter(tag.m_128451_("warp_counter"));
        // When absent, the preferences stay at the new knowledge's defaults, mirroring write
        // leaving defaults out.
        if (tag.m_128441_("preferences"))
            knowledge.researchPreferences(ResearchPreferences.unpack(tag.m_128451_("preferences")));
        return new ReadResult(knowledge, problems);
    }

    private static ListTag strings(Iterable<String> values) {
        var list = new ListTag();
        values.forEach(value -> list.add(StringTag.m_129297_(value)));
        return list;
    }

    private static String scanKey(PlayerKnowledge.ScanKind kind) {
        // Locale.ROOT keeps keys the same in every system locale. Renaming an enum constant
        // changes its key, so lists saved under the old key are no longer read.
        return "scans_" + kind.name().toLowerCase(Locale.ROOT);
    }

    private static String warpKey(PlayerKnowledge.WarpKind kind) {
        return "warp_" + kind.name().toLowerCase(Locale.ROOT);
    }
}
