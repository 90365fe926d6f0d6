/*
 * Game tests for essentia tubes, buffers and the jar network. The first and last tests place real
 * blocks in an empty template and drive their block entities by hand. The others build an
 * EssentiaTubeFlow on a stub Host whose neighbours are fixed-suction Endpoints, so suction
 * arithmetic, valve edges, chokes and venting can be checked without a world. Each test makes its
 * assertions in order and then marks itself successful.
 */
package vellenix.content;

import java.util.EnumMap;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/** Non-visual audits of routing arithmetic, player-facing topology edges, and world-adapter effects. */
@PrefixGameTestTemplate(false)
@GameTestHolder("thaumcraft")
public class EssentiaTubeServerTests {
    private EssentiaTubeServerTests() {}

    @GameTest(template = "wand_test_empty")
    public static void alembicToJarNetworkConservesEveryUnit(GameTestHelper test) {
        // Relative layout is alembic (2,2,2), tubes one and two blocks east at (3,2,2) and
        // (4,2,2), and the jar one block below the second tube at (4,1,2), so the path turns
        // downward at its end.
        BlockPos alembic = new BlockPos(2, 2, 2);
        BlockPos firstPipe = alembic.m_122029_();
        BlockPos secondPipe = firstPipe.m_122029_();
        BlockPos jar = secondPipe.m_7495_();
        test.m_177245_(alembic, (Block) TCArcane.ALEMBIC.get());
        test.m_177245_(firstPipe, (Block) TCArcane.ESSENTIA_TUBE.get());
        test.m_177245_(secondPipe, (Block) TCArcane.ESSENTIA_TUBE.get());
        test.m_177245_(jar, (Block) TCArcane.ESSENTIA_JAR.get());

        // The casts assume each placed block creates the matching block entity; a different entity
        // type fails the test with a ClassCastException.
        AlembicBlockEntity source = (AlembicBlockEntity) test.m_177347_(alembic);
        EssentiaTubeBlockEntity first = (EssentiaTubeBlockEntity) test.m_177347_(firstPipe);
        EssentiaTubeBlockEntity second = (EssentiaTubeBlockEntity) test.m_177347_(secondPipe);
        EssentiaJarBlockEntity storage = (EssentiaJarBlockEntity) test.m_177347_(jar);

        Aspect type = TCAspects.catalog().require("aer");
        source.addToContainer(type, 16);
        // Entities are ticked directly in source-to-sink order for 180 rounds rather than by
        // waiting on world ticks. The conservation sum runs after every round and counts the units
        // held in both tubes, so essentia still in transit is included.
        for (int tick = 0; tick < 180; tick++) {
            first.tick();
            second.tick();
            storage.tick();
            test.m_246336_(source.amount()
                + first.essentiaAmount(null)
                + second.essentiaAmount(null)
                + storage.amount() == 16,
                "A pipe tick may move essentia but cannot create or discard it");
        }
        test.m_246336_(storage.amount() == 16 && source.amount() == 0,
            "Unfiltered jar suction must drain an alembic through the two-pipe bend");
        // With one point lost per ordinary tube, 31 on the tube beside the jar and 30 on the next
        // one imply the jar side offers 32.
        test.m_246336_(first.suction(null) == 30 && second.suction(null) == 31,
            "Suction loses one point at each ordinary pipe");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void filteringRestrictionAndOnewayUseDifferentSuctionRules(GameTestHelper test) {
        Aspect air = TCAspects.catalog().require("aer");
        Aspect fire = TCAspects.catalog().require("ignis");
        // Both endpoints live in one shared Host, so the filter, restricted and one-way flows
        // below all see the same neighbours.
        Host host = new Host();
        host.neighbors.put(Direction.WEST, new Endpoint(air, 31));
        host.neighbors.put(Direction.EAST, new Endpoint(fire, 64));

        EssentiaTubeFlow filtered = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.FILTER, host);
        filtered.filter(air);
        // The air-labelled filter ignores the east fire suction of 64 and takes west's 31, minus
        // one, giving 30 of type air.
        filtered.calculateSuction();
        test.m_246336_(filtered.suction(null) == 30 && filtered.suctionType(null).equals(air),
            "A stronger incompatible suction must not win through a labeled filter");

        EssentiaTubeFlow restricted = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.RESTRICTED, host);
        // The restricted pipe takes the strongest neighbour, east's fire 64, and halves it to 32
        // rather than subtracting one.
        restricted.calculateSuction();
        test.m_246336_(restricted.suction(null) == 32 && restricted.suctionType(null).equals(fire),
            "Restriction halves incoming suction instead of subtracting one");

        EssentiaTubeFlow oneway = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.ONEWAY, host);
        // Facing east makes west the only intake face, so the result is west's 31 minus one, which
        // is 30 air, even though east is stronger.
        oneway.face(Direction.EAST);
        oneway.calculateSuction();
        test.m_246336_(oneway.suction(null) == 30 && oneway.suctionType(null).equals(air),
            "One-way suction comes exclusively from the face opposite its orientation");
        // The endpoint is changed in place, so a fresh calculateSuction sees an untyped suction on
        // the west face.
        host.neighbors.get(Direction.WEST).type = null;
        filtered.calculateSuction();
        test.m_246336_(filtered.suctionType(null).equals(air),
            "A labeled filter assigns its type to an untyped suction");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void valvePowerEdgesAndManualOverridesSurviveSave(GameTestHelper test) {
        Host host = new Host();
        host.neighbors.put(Direction.WEST, new Endpoint(null, 32));
        EssentiaTubeFlow valve = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.VALVE, host);
        valve.face(Direction.EAST);
        // The untyped 32 from the west becomes 31 through the valve. The east port reports not
        // connectable because the valve faces that way.
        valve.calculateSuction();
        test.m_246336_(valve.suction(null) == 31 && !valve.connectable(Direction.EAST),
            "A valve handle occupies its facing port");

        host.powered = true;
        // Twenty ticks give the valve time to see power go from false to true; the assertion
        // expects that rising edge to close it and zero its suction.
        for (int tick = 0; tick < 20; tick++) valve.tick();
        test.m_246336_(!valve.allowFlow() && valve.suction(null) == 0,
            "A redstone rising edge closes the valve and clears suction");
        // A manual toggle reopens the valve while power stays on. Further ticks must not close it
        // again, because there is no new edge.
        valve.toggleValve();
        for (int tick = 0; tick < 20; tick++) valve.tick();
        test.m_246336_(valve.allowFlow(), "Constant power must not undo a manual override");
        // A second toggle closes the valve again before saving, so the reload below starts closed
        // with power recorded as on.
        valve.toggleValve();

        EssentiaTubeFlow restored = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.VALVE, host);
        // Once power drops, the restored valve can only detect a falling edge if the powered state
        // was saved. Opening after reload shows the saved state came back along with the facing.
        restored.load(valve.save(true), true);
        host.powered = false;
        for (int tick = 0; tick < 20; tick++) restored.tick();
        test.m_246336_(restored.allowFlow() && restored.facing() == Direction.EAST,
            "The saved powered state must detect a falling edge after reload");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void bufferPriorityChokesAndClosedIntakeMatchLegacy(GameTestHelper test) {
        Aspect air = TCAspects.catalog().require("aer");
        Aspect fire = TCAspects.catalog().require("ignis");
        Host host = new Host();
        // The assertion below expects two bellows to give 64 suction on an unchoked face.
        host.bellows = 2;
        EssentiaTubeFlow buffer = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.BUFFER, host);
        buffer.tick();
        // Alternating air and fire fills the buffer with four of each. The ninth unit is rejected,
        // which sets the capacity at eight mixed units.
        for (int unit = 0; unit < 8; unit++) {
            test.m_246336_(buffer.addEssentia(unit % 2 == 0 ? air : fire, 1, Direction.UP) == 1,
                "Buffer holds eight mixed units");
        }
        test.m_246336_(buffer.addEssentia(air, 1, Direction.UP) == 0,
            "A full buffer must reject additional essentia");

        // East is an untyped requester at 64 and west wants only air at 128. Air asked for through
        // east is held back for the stronger west branch, but fire is released because west cannot
        // use it.
        host.neighbors.put(Direction.EAST, new Endpoint(null, 64));
        host.neighbors.put(Direction.WEST, new Endpoint(air, 128));
        test.m_246336_(buffer.takeEssentia(air, 1, Direction.EAST) == 0,
            "A lower-suction requester must yield to an eligible stronger branch");
        test.m_246336_(buffer.takeEssentia(fire, 1, Direction.EAST) == 1,
            "An air-only stronger branch cannot reserve fire");

        // Each cycleChoke call advances a face by one position. North after one step gives suction
        // 1, south after two steps gives 0, and the untouched up face keeps the bellows value.
        buffer.cycleChoke(Direction.NORTH);
        buffer.cycleChoke(Direction.SOUTH);
        buffer.cycleChoke(Direction.SOUTH);
        test.m_246336_(buffer.suction(Direction.UP) == 64
                && buffer.suction(Direction.NORTH) == 1
                && buffer.suction(Direction.SOUTH) == 0,
            "Bellows and the three choke positions set independent face suction");

        EssentiaTubeFlow loaded = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.BUFFER, host);
        loaded.load(buffer.save(true), true);
        // Contents are compared through their views, which checks the mixed air/fire storage. The
        // south choke reading 2 shows the raw position value was saved, not just its effect.
        test.m_246336_(loaded.contents().view().equals(buffer.contents().view())
                && loaded.choke(Direction.SOUTH) == 2,
            "Mixed contents and choke positions must survive serialization");

        Host intakeHost = new Host();
        intakeHost.bellows = 1;
        // The source has zero suction and one air unit, so any movement comes from the buffer's
        // own bellows-driven intake.
        Endpoint source = new Endpoint(air, 0);
        source.amount = 1;
        intakeHost.neighbors.put(Direction.WEST, source);
        EssentiaTubeFlow intake = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.BUFFER, intakeHost);
        // The west intake port is closed, yet five ticks still pull the unit in. The assertion
        // keeps the behaviour where active intake ignores the buffer's own port switch.
        intake.setOpen(Direction.WEST, false);
        for (int tick = 0; tick < 5; tick++) intake.tick();
        test.m_246336_(intake.essentiaAmount(null) == 1 && source.amount == 0,
            "Preserve the original buffer's active-intake omission of its own port switch");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void incompatibleSuctionVentsWithoutDestroyingStoredEssentia(GameTestHelper test) {
        Aspect air = TCAspects.catalog().require("aer");
        Aspect fire = TCAspects.catalog().require("ignis");
        Host host = new Host();
        // Air at 32 below and fire at 31 above are incompatible and differ by only one point,
        // which the pipe treats as a venting condition.
        host.neighbors.put(Direction.DOWN, new Endpoint(air, 32));
        host.neighbors.put(Direction.UP, new Endpoint(fire, 31));
        EssentiaTubeFlow pipe = new EssentiaTubeFlow(EssentiaTubeFlow.Kind.NORMAL, host);
        // One air unit is stored through the north face, which has no neighbour, so the stored
        // unit is independent of both suction sources.
        pipe.addEssentia(air, 1, Direction.NORTH);
        for (int tick = 0; tick < 4; tick++) pipe.tick();
        // host.vents counts Host.vent callbacks, so a positive count shows the pipe reached its
        // world-facing vent hook.
        test.m_246336_(host.vents > 0 && pipe.venting() > 0,
            "Adjacent incompatible suction within one point must trigger venting");
        test.m_246336_(pipe.essentiaAmount(null) == 1 && pipe.essentiaType(null).equals(air),
            "Venting pauses flow but does not discard the stored unit");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void closedArmsRemainTraceableAndBufferEmitsComparatorStrength(GameTestHelper test) {
        BlockPos pos = new BlockPos(2, 2, 2);
        test.m_177245_(pos, (Block) TCArcane.ESSENTIA_BUFFER.get());
        test.m_177245_(pos.m_122029_(), (Block) TCArcane.ESSENTIA_TUBE.get());
        EssentiaTubeBlockEntity buffer = (EssentiaTubeBlockEntity) test.m_177347_(pos);
        buffer.flow().setOpen(Direction.EAST, false);
        // The parts map is keyed by the direction's three-dimensional index. The closed east arm
        // must still have an entry so a wand can target it.
        test.m_246336_(EssentiaTubeBlock.parts(buffer).containsKey(Direction.EAST.m_122411_()),
            "Closed arms remain selectable for reopening with a wand");

        Aspect air = TCAspects.catalog().require("aer");
        for (int unit = 0; unit < 8; unit++) {
            buffer.addEssentia(air, 1, Direction.UP);
        }
        // The comparator reading needs the real level and the absolute position, not the
        // template-relative one.
        ServerLevel world = test.m_177100_();
        BlockPos absolute = test.m_177449_(pos);
        test.m_246336_(TCArcane.ESSENTIA_BUFFER.get()
                .m_6782_(buffer.m_58900_(), world, absolute) == 15,
            "Eight stored units produce comparator strength 15");
        // The entity reloads from its own saved tag in place. This checks that the closed east
        // port and the eight stored units survive a save and load through the block entity.
        buffer.m_142466_(buffer.m_187482_());
        test.m_246336_(!buffer.connectable(Direction.EAST)
                && buffer.essentiaAmount(null) == 8,
            "World adapter persists closed ports and mixed storage");
        test.m_177412_();
    }

    /**
     * A stub world for EssentiaTubeFlow. Faces with no entry in neighbors yield null, and the
     * random source uses a fixed seed so runs repeat. Tests set powered and bellows directly,
     * vents counts vent calls, and the other hooks do nothing.
     */
    private static class Host implements EssentiaTubeFlow.Host {
        final EnumMap<Direction, Endpoint> neighbors = new EnumMap<>(Direction.class);
        final RandomSource random = RandomSource.m_216335_(1_234L);
        boolean powered;
        int bellows;
        int vents;

        @Override public EssentiaTransport neighbor(Direction side) { return neighbors.get(side); }
        @Override public RandomSource random() { return random; }
        @Override public boolean powered() { return powered; }
        @Override public int bellows() { return bellows; }
        @Override public void changed() {}
        @Override public void valveSound() {}
        @Override public void creak() {}
        @Override public void vent(Aspect type) { vents++; }
    }

    /**
     * A neighbour with fixed suction and type. Its fields are mutable so tests can change them
     * mid-run. It hands out up to its amount only when the requested aspect equals its type, where
     * a null type matches a null request. It accepts nothing, so it acts only as a suction
     * reporter or a source.
     */
    private static class Endpoint implements EssentiaTransport {
        Aspect type;
        int suction;
        int amount;

        Endpoint(Aspect type, int suction) { this.type = type; this.suction = suction; }
        @Override public boolean connectable(Direction side) { return true; }
        @Override public boolean canInput(Direction side) { return true; }
        @Override public boolean canOutput(Direction side) { return true; }
        @Override public Aspect suctionType(Direction side) { return type; }
        @Override public int suction(Direction side) { return suction; }
        @Override public int minimumSuction() { return 0; }
        @Override public Aspect essentiaType(Direction side) { return type; }
        @Override public int essentiaAmount(Direction side) { return amount; }
        @Override public int takeEssentia(Aspect selected, int requested, Direction side) {
            int taken = Objects.equals(selected, type) ? Math.min(requested, amount) : 0;
            amount -= taken;
            return taken;
        }
        @Override public int addEssentia(Aspect selected, int quantity, Direction side) { return 0; }
    }
}
