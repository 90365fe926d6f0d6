/*
 * Two game tests split one regeneration check across a server restart, with prepare run first and
 * verify run in a later server process. Prepare replays the generator's random positions in a far
 * chunk and fills them with stone. It then fires a chunk load event through ChunkRegeneration so
 * the chunk is queued, checks that processing leaves it pending, and saves the session, branch,
 * positions and seed to command storage. Verify reloads that record, requires a new session and an
 * unchanged queued seed, loads the surrounding chunks and processes the queue. It then checks that
 * every saved position became cinnabar ore and that the entry is not run again.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class RegenerationRestartServerTests {
	/**
	 * A new random value each time the class loads, so verify finding the same value means no
	 * restart happened.
	 */
	private static final String SESSION = UUID.randomUUID().toString();
	private static final ResourceLocation STORAGE = ResourceLocation.parse("thaumcraft:regeneration_validation");
	private static final ChunkPos TARGET = new ChunkPos(1200, 1200);

	@GameTest(template = "wand_test_empty", timeoutTicks = 200)
	public static void regenerationPrepareRestart(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		LevelChunk chunk = level.m_6325_(TARGET.f_45578_, TARGET.f_45579_);
		Random random = new Random(ChunkRegeneration.seed(level.m_7328_(), TARGET));
		ListTag positions = new ListTag();
		boolean expanded = TCConfig.SERVER.branchFeatures.get();
		int minimum = level.m_141937_();
		// Caps the top of the vertical range at 51. With a minimum of -64 the span is 51 - (-64) =
		// 115.
		int span = Math.min(level.m_151558_(), 51) - minimum;
		// Scales the 18 placements by the span. For span 115, expected is 18 * 115 / 51, about
		// 40.59; for span 51 it is exactly 18.0.
		double expected = 18.0 * span / 51.0;
		// Replay the generator's random placement so the fixture marks the positions regeneration will fill
		int attempts = expanded
			? (int) Math.floor(expected) + (random.nextDouble() < expected - Math.floor(expected) ? 1 : 0)
			: 18;
		for (int i = 0; i < attempts; i++) {
			BlockPos pos;
			if (expanded) {
				// One draw picks a column from 0 to 255; the low four bits give the x offset and
				// the high four the z offset. For example, 37 gives x + 5 and z + 2.
				int column = (int) (random.nextDouble() * 256.0);
				pos = new BlockPos(TARGET.m_45604_() + (column & 15), minimum + random.nextInt(span), TARGET.m_45605_() + (column >> 4));
			} else {
				pos = new BlockPos(TARGET.m_45604_() + random.nextInt(16), random.nextInt(51), TARGET.m_45605_() + random.nextInt(16));
			}
			level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
			positions.add(LongTag.m_128882_(pos.m_121878_()));
		}
		// The cinnabar flag is forced on only for these calls and restored in finally, so other
		// tests keep the configured value.
		ForgeConfigSpec.BooleanValue flag = (ForgeConfigSpec.BooleanValue) TCConfig.SERVER_SPEC.getValues().get("world_regeneration.cinnibar_ore");
		boolean old = flag.get();
		try {
			flag.set(true);
			ImposterProtoChunk wrapped = new ImposterProtoChunk(chunk, false);
			ChunkDataEvent.Load event = new ChunkDataEvent.Load(wrapped, new CompoundTag(), ChunkStatus.ChunkType.LEVELCHUNK);
			// Loading the same event twice means the queue must cope with a repeated load. The
			// check below needs only one entry under the chunk's key.
			ChunkRegeneration.load(event);
			ChunkRegeneration.load(event);
		} finally {
			flag.set(old);
		}
		NaturalAuraQueue.Pending pending = ChunkRegeneration.drain(level);
		test.m_246336_(pending.entries.containsKey(TARGET.m_45588_()), "Wrapped legacy chunk load reaches durable queue");
		long before = pending.entries.get(TARGET.m_45588_());
		ChunkRegeneration.process(level);
		// The seed must be unchanged as well as present, so processing may not reseed or drop the
		// entry.
		test.m_246336_(pending.entries.containsKey(TARGET.m_45588_()) && pending.entries.get(TARGET.m_45588_()) == before, "Missing full neighbors keep candidate pending");
		CompoundTag record = new CompoundTag();
		record.m_128359_("Session", SESSION);
		record.m_128379_("Expanded", expanded);
		record.m_128365_("Positions", positions);
		record.m_128356_("Seed", before);
		level.m_7654_().m_129897_().m_78046_(STORAGE, record);
		LogUtils.getLogger().info("Regeneration restart prepared: chunk={}, seed={}", TARGET, before);
		test.m_177412_();
	}

	@GameTest(template = "wand_test_empty", timeoutTicks = 200)
	public static void regenerationVerifyRestart(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		CompoundTag record = level.m_7654_().m_129897_().m_78044_(STORAGE);
		// A record from this same process fails here, as does an absent record, which has no
		// Session.
		test.m_246336_(record.m_128441_("Session") && !record.m_128461_("Session").equals(SESSION), "Verification requires a genuinely new server process");
		test.m_246336_(record.m_128471_("Expanded") == TCConfig.SERVER.branchFeatures.get(), "Generation branch must match the prepared fixture");
		NaturalAuraQueue.Pending pending = ChunkRegeneration.drain(level);
		test.m_246336_(pending.entries.containsKey(TARGET.m_45588_()) && pending.entries.get(TARGET.m_45588_()) == record.m_128454_("Seed"), "Pending candidate and seed survived server shutdown and disk reload");
		// Loads a four by four block of chunks, one before and two after the target on each axis,
		// before processing.
		for (int x = TARGET.f_45578_ - 1; x <= TARGET.f_45578_ + 2; x++) for (int z = TARGET.f_45579_ - 1; z <= TARGET.f_45579_ + 2; z++) level.m_6325_(x, z);
		// Type 4 must match the LongTag entries written by prepare, or the list reads back empty.
		ListTag positions = record.m_128437_("Positions", 4);
		for (int i = 0; i < positions.size(); i++) {
			test.m_246336_(level.m_8055_(BlockPos.m_122022_(((LongTag) positions.get(i)).m_7046_())).m_60713_(Blocks.f_50069_), "Stone fixture also survived disk reload before regeneration");
		}
		ForgeConfigSpec.BooleanValue flag = (ForgeConfigSpec.BooleanValue) TCConfig.SERVER_SPEC.getValues().get("world_regeneration.cinnibar_ore");
		boolean old = flag.get();
		try {
			flag.set(true);
			ChunkRegeneration.process(level);
		} finally {
			flag.set(old);
		}
		// Checks the same object that drain returned earlier, so process must remove the entry
		// from it.
		test.m_246336_(!pending.entries.containsKey(TARGET.m_45588_()), "Ready regeneration is consumed");
		for (int i = 0; i < positions.size(); i++) {
			test.m_246336_(level.m_8055_(BlockPos.m_122022_(((LongTag) positions.get(i)).m_7046_())).m_60713_(TCArcane.ore(0)), "Restarted queue executed actual deterministic cinnabar regeneration");
		}
		ChunkRegeneration.process(level);
		test.m_246336_(!pending.entries.containsKey(TARGET.m_45588_()), "Consumed candidate is not repeated");
		// Resetting storage to an empty tag makes a rerun of verify fail until prepare writes a
		// new record.
		level.m_7654_().m_129897_().m_78046_(STORAGE, new CompoundTag());
		LogUtils.getLogger().info("Regeneration restart test passed: disk-queue-real-ore-consumption");
		test.m_177412_();
	}
}
