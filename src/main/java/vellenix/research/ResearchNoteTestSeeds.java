package vellenix.research;

import java.util.ArrayList;
import java.util.function.IntUnaryOperator;

import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/**
 * Test-only seed fields for research note generation. They are capped and
 * reset to zero on server stop.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ResearchNoteTestSeeds {
    /**
     * This static state applies to every note generated in this JVM until it is reset.
     */
    private static int negativeCount;
    private static int innerCount;

    /** Sets counts within the fixed hex board limits. */
    public static void set(int negative, int inner) {
        // For example, 30 negative plus 7 inner is accepted (total 37), but 30 plus 8 is not.
        if (negative < 0 || inner < 0 || negative > 32 || inner > 32 || negative + inner > 37) {
            throw new IllegalArgumentException("Test seed counts must be 0..32 and total at most 37");
        }
        negativeCount = negative;
        innerCount = inner;
    }

    /** Clears test seeds when the server stops. */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        set(0, 0);
    }

    /** Indicates whether random test seeds are active. */
    public static boolean enabled() {
        return negativeCount != 0 || innerCount != 0;
    }

    /** Adds active test seed tags while avoiding mirror definitions. */
    public static ResearchDefinition apply(ResearchDefinition base, AspectCatalog catalog, IntUnaryOperator random) {
        // Mirror definitions and an empty catalog leave the definition unchanged.
        if (!enabled() || base.mirror()) return base;
        // Sorting makes each pick depend only on the random draw, not on catalog order.
        var aspects = catalog.all().stream().map(Aspect::tag).sorted().toList();
        if (aspects.isEmpty()) return base;
        var inner = new ArrayList<>(base.noteSeeds().inner());
        var negative = new ArrayList<>(base.noteSeeds().negative());
        // Inner tags are drawn before negative ones, so swapping these loops changes what a given
        // random sequence produces. Tags may repeat.
        for (int i = 0; i < innerCount; i++) inner.add(aspects.get(random.applyAsInt(aspects.size())));
        for (int i = 0; i < negativeCount; i++) negative.add(aspects.get(random.applyAsInt(aspects.size())));
        return new ResearchDefinition(base.key(), base.category(), base.aspects(), base.parents(),
                base.hiddenParents(), base.siblings(), base.flags(), base.complexity(), base.warp(), base.display(),
                base.triggers(), base.parentsAny(),
                new ResearchDefinition.NoteSeeds(inner, negative), base.reference());
    }

    /** Returns the smallest radius large enough for the active seed count. */
    public static int radius(ResearchDefinition research) {
        // The base radius is complexity plus one and is never below 2.
        int radius = Math.max(1, research.complexity()) + 1;
        if (!enabled()) return radius;
        // Radius grows until the interior 1 + 3*r*(r-1) holds every inner and negative seed. For
        // example, 10 seeds need radius 3, because radius 2 has 7 and radius 3 has 19.
        int seedCount = research.noteSeeds().inner().size() + research.noteSeeds().negative().size();
        while (1 + 3 * (radius - 1) * radius < seedCount) radius++;
        return radius;
    }
}
