package vellenix.research;

import java.util.List;
import java.util.function.IntUnaryOperator;

import vellenix.aspect.AspectCatalog;
import vellenix.config.TCConfig;

/** What reading one knowledge fragment teaches. */
public class KnowledgeFragments {
    private KnowledgeFragments() {
    }

    /**
     * Grants each primal aspect 1 or 2 points, through the same soft cap as scanning.
     *
     * @param random returns ints in [0,bound)
     */
    public static List<ScanRules.Reward> consume(PlayerKnowledge knowledge, AspectCatalog catalog, IntUnaryOperator random) {
        // 1 + random(2) gives 1 or 2 per primal; the list holds one reward per primal, in catalog
        // order.
        int softCap = TCConfig.SERVER.aspectPoolSoftCap.get();
        return catalog.primals().stream()
                .map(primal -> ScanRules.grant(knowledge, primal, 1 + random.applyAsInt(2), softCap))
                .toList();
    }
}
