// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackRepository: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.repository;

import java.util.*;

public class PackRepository {
    private final Set<RepositorySource> sources;
    private Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();
    public PackRepository(RepositorySource... sources) { this.sources = new LinkedHashSet<>(Arrays.asList(sources)); }
    public void m_10506_() { Map<String, Pack> m = new LinkedHashMap<>(); for (RepositorySource s : sources) s.m_7686_(p -> m.put(p.m_10446_(), p)); available = m; selected.retainAll(m.keySet()); }
    public Collection<String> m_10523_() { return List.copyOf(selected); }
    /**
     * Unlike the game, required packs are not added and positions are ignored.
     */
    public void m_10509_(Collection<String> ids) { selected.clear(); for (String id : ids) if (available.containsKey(id) && !selected.contains(id)) selected.add(id); }
}
