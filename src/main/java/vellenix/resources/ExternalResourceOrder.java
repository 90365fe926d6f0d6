package vellenix.resources;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.repository.Pack;

/**
 * Places Thaumcraft's generated packs in the selected list, which runs from the lowest priority to
 * the highest: right above the mod resources and so below every pack the user selected.
 */
public class ExternalResourceOrder {
    /** Lowest first: the CFPA fallback loses to the maintainers' own supplements. */
    private static final List<String> ORDER = List.of(LegacyLocalization.PACK_ID, LegacyOfficialTranslations.PACK_ID);

    private ExternalResourceOrder() {}

    /** @return a new list; the other packs keep their order, and a second call changes nothing */
    public static List<Pack> normalize(List<Pack> selected) {
        var result = new ArrayList<Pack>(selected.size());
        var ours = new ArrayList<Pack>();
        for (var pack : selected) (ORDER.contains(pack.m_10446_()) ? ours : result).add(pack);
        ours.sort((a, b) -> ORDER.indexOf(a.m_10446_()) - ORDER.indexOf(b.m_10446_()));
        int anchor = index(result, "mod_resources");
        if (anchor < 0) anchor = index(result, "vanilla");
        result.addAll(anchor + 1, ours);
        return result;
    }

    private static int index(List<Pack> packs, String id) {
        for (int i = 0; i < packs.size(); i++) if (packs.get(i).m_10446_().equals(id)) return i;
        return -1;
    }
}
