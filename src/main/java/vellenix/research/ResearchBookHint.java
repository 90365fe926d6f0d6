/*
 * Turns a browser node's state and route into the message key, request flag and per-aspect
 * affordability shown for a selected research; checks run in order, so a mirror node gets its jump
 * message before its state is considered.
 */
package vellenix.research;

import java.util.List;
import java.util.Map;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/** Derived amber message and affordability data for one selected Research Book node. */
public record ResearchBookHint(String message, boolean requestable, List<Cost> costs) {
    public record Cost(String aspect, int amount, boolean known, boolean enough) {
    }

    public ResearchBookHint {
        costs = List.copyOf(costs);
    }

    public static ResearchBookHint describe(ResearchBrowser.Node node, int difficulty, PlayerKnowledge owner,
            AspectCatalog aspects, boolean hasPaper, boolean hasInk, boolean hasReceipt) {
        if (node.research().mirror()) return new ResearchBookHint("thaumcraft.research.mirror_jump", false, List.of());
        if (node.state() == ResearchBrowser.State.COMPLETE) return new ResearchBookHint("", false, List.of());
        if (node.state() != ResearchBrowser.State.AVAILABLE) return new ResearchBookHint("tc.researchmissing", false, List.of());
        if (ResearchBookActions.route(node.research(), difficulty) == ResearchBookActions.Route.NOTE) {
            // A note can be requested only with paper and ink present and no note already held.
            boolean craftable = !hasReceipt && hasPaper && hasInk;
            return new ResearchBookHint(hasReceipt ? "tc.research.hasnote"
                    : hasPaper && hasInk ? "tc.research.getprim" : "tc.research.shortprim", craftable, List.of());
        }
        // Costs are listed largest amount first.
        List<Cost> affordability = node.research().aspects().entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(entry -> {
                    Aspect aspect = aspects.require(entry.getKey());
                    // Known is reported apart from enough because pool reads 0 for an aspect that
                    // is not known.
                    return new Cost(entry.getKey(), entry.getValue(), owner.knows(aspect),
                            owner.pool(aspect) >= entry.getValue());
                }).toList();
        // Purchase is offered only if every aspect is known and covered; e.g. a cost of 3 against
        // a pool of 5 passes.
        boolean ready = affordability.stream().allMatch(cost -> cost.known() && cost.enough());
        return new ResearchBookHint(ready ? "tc.research.purchase" : "tc.research.short", ready, affordability);
    }
}
