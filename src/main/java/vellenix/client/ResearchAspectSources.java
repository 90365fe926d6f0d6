/*
 * Builds, a slice per call, an index from aspect tag to item stacks that show that aspect, limited
 * to items the player has scanned and aspects the player knows. A change in
 * ClientItemAspects.version restarts the build with a fresh knowledge snapshot and a queue of
 * browser query stacks followed by copies of the inventory's non-empty stacks. tick must be called
 * repeatedly to drain the queue, and get returns whatever has been gathered so far.
 */
package vellenix.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.research.BrowserQueryStacks;
import vellenix.research.PlayerKnowledge;

public class ResearchAspectSources {
    /**
     * -1 never matches a version, so the first ready tick starts a build.
     */
    private int version = -1;
    private final Deque<ItemStack> pending = new ArrayDeque<>();
    private final Map<String, List<ItemStack>> sources = new HashMap<>();
    private final Set<String> seen = new HashSet<>();
    private PlayerKnowledge knowledge;

    public void tick() {
        if (!ClientItemAspects.ready()) {
            return;
        }
        if (version != ClientItemAspects.version()) {
            knowledge = ClientKnowledge.snapshot().orElse(null);
            // Without a snapshot the version stays unchanged, so the next tick retries; earlier
            // results stay in place meanwhile.
            if (knowledge == null) {
                return;
            }
            version = ClientItemAspects.version();
            pending.clear();
            sources.clear();
            seen.clear();
            BrowserQueryStacks.enumerate(pending::addLast);
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                for (ItemStack stack : player.m_150109_().f_35974_) {
                    if (!stack.m_41619_()) {
                        pending.addLast(stack.m_41777_());
                    }
                }
            }
        }
        long start = System.nanoTime();
        // At most 32 stacks per call, and the 2 ms clock is checked after each one, so at least
        // one stack is handled even on a slow call.
        for (int i = 0; i < 32 && !pending.isEmpty(); i++) {
            ItemStack stack = pending.removeFirst();
            ClientItemAspects.resolve(stack).ifPresent(result -> {
                // seen.add runs only for scanned identities, so the first scanned stack per
                // identity supplies the entries and later stacks with that identity are skipped.
                if (!knowledge.scanned(PlayerKnowledge.ScanKind.OBJECT, result.identity())
                        || !seen.add(result.identity())) {
                    return;
                }
                for (Aspect aspect : result.amounts().aspects()) {
                    if (knowledge.knows(aspect)) {
                        sources.computeIfAbsent(aspect.tag(), ignored -> new ArrayList<>())
                                .add(stack.m_255036_(result.amounts().amount(aspect)));
                    }
                }
            });
            if (System.nanoTime() - start >= 2_000_000L) {
                break;
            }
        }
    }

    public List<ItemStack> get(String aspect) {
        // Unknown tags give an immutable empty list; known tags give the live list, which grows as
        // later ticks add to it.
        return sources.getOrDefault(aspect, List.of());
    }
}
