package vellenix.research;

import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

/**
 * Every player's knowledge, kept in the overworld's saved data. Each record carries a revision
 * that rises by exactly one with every committed change; it lives in memory only.
 */
public class KnowledgeSavedData extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();

    private record Entry(PlayerKnowledge knowledge, long revision) {}

    private final AspectCatalog catalog;
    private final Map<UUID, Entry> players = new LinkedHashMap<>();

    public KnowledgeSavedData(AspectCatalog catalog) {
        this.catalog = catalog;
    }

    public static KnowledgeSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                tag -> load(tag, TCAspects.catalog()), () -> new KnowledgeSavedData(TCAspects.catalog()),
                "thaumcraft_knowledge");
    }

    public static KnowledgeSavedData load(CompoundTag tag, AspectCatalog catalog) {
        var data = new KnowledgeSavedData(catalog);
        // 10 = compound
        var players = tag.m_128437_("players", 10);
        for (int index = 0; index < players.size(); index++) {
            var row = players.m_128728_(index);
            UUID id = row.m_128342_("uuid");
            var read = KnowledgeNbt.read(row.m_128469_("knowledge"), catalog);
            // Unreadable parts are reported and dropped; the rest of the record is kept.
            read.problems().forEach(problem -> LOGGER.warn("Knowledge of {}: {}", id, problem));
            data.players.put(id, new Entry(read.knowledge(), 1));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        var players = new ListTag();
        this.players.forEach((id, entry) -> {
            var row = new CompoundTag();
            row.m_128362_("uuid", id);
            row.m_128365_("knowledge", KnowledgeNbt.write(entry.knowledge()));
            players.add(row);
        });
        tag.m_128365_("players", players);
        return tag;
    }

    /** Creates the player's first-login record if there is none yet. */
    public void ensure(UUID player, IntUnaryOperator random) {
        if (!players.containsKey(player)) commit(player, PlayerKnowledge.firstLogin(catalog, random), 0);
    }

    /**
     * Runs the change on a copy and stores the copy only when the change returns normally, so a
     * throwing change leaves both the knowledge and the revision as they were.
     */
    public <T> T update(UUID player, IntUnaryOperator random, Function<PlayerKnowledge, T> change) {
        var current = players.get(player);
        var next = current == null ? PlayerKnowledge.firstLogin(catalog, random) : current.knowledge().copy();
        T result = change.apply(next);
        commit(player, next, revision(player));
        return result;
    }

    /** @return an independent copy, which the caller may change freely */
    public Optional<PlayerKnowledge> snapshot(UUID player) {
        return Optional.ofNullable(players.get(player)).map(entry -> entry.knowledge().copy());
    }

    /** @return the record's revision, or 0 when the player has no record */
    public long revision(UUID player) {
        var entry = players.get(player);
        return entry == null ? 0 : entry.revision();
    }

    /** Stores the knowledge only if the record is still at the expected revision. */
    public boolean replace(UUID player, long expectedRevision, PlayerKnowledge knowledge) {
        if (revision(player) != expectedRevision) return false;
        commit(player, knowledge.copy(), expectedRevision);
        return true;
    }

    private void commit(UUID player, PlayerKnowledge knowledge, long previousRevision) {
        players.put(player, new Entry(knowledge, previousRevision + 1));
        m_77762_();
    }
}
