package vellenix.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

class AspectCatalogTest {
    @Test
    void theBundledAspectsLoadAsSixPrimalsAndCompoundsOfTwo() {
        TestMod.load();
        AspectCatalog catalog = TCAspects.catalog();
        assertEquals(List.of("aer", "terra", "ignis", "aqua", "ordo", "perditio"), catalog.primals().stream().map(Aspect::tag).toList());
        assertEquals(42, catalog.compounds().size());
        Aspect metallum = catalog.require("metallum");
        assertEquals(List.of("terra", "vitreus"), metallum.components());
        assertEquals(Optional.of(metallum), catalog.combine(catalog.require("vitreus"), catalog.require("terra")));
    }
}
