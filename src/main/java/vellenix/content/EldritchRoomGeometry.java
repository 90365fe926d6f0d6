/*
 * Emits one maze cell's room as Material placements on a Sink, which decides the actual blocks.
 * Each public builder works in cell-local coordinates, with x and z from 0 to 16. It typically
 * lays a shell, floor and ceiling stacks and fittings, then calls connections to cut tunnels on
 * the sides the cell opens. Many positions are placed more than once, so step order decides what a
 * sink that keeps the last placement ends with. nest and passage also read the Environment back
 * and draw from a Random, so draw order shapes their output.
 */
package vellenix.content;

import java.util.Random;

import net.minecraft.core.Direction;

public class EldritchRoomGeometry {

	public enum Material {
		BEDROCK_IF_AIR, STONE, VOID, AIR, STAIR, URN_STAIR, INVERTED_STAIR, ROCK, NONSPAWNING_STONE,
		ALTAR, PORTAL, OBELISK_BASE, OBELISK_SEGMENT, PEDESTAL_STONE, GLYPHED_STONE, SLAB,
		UPPER_SLAB, CRUST, GLOWING_STONE, CRYSTAL, DOOR_FRAME, DOOR_LOCK, DOOR_BARRIER,
		TRAPPED_STONE, WEB, MIND_SPIDER_SPAWNER, TAINT_FIBRES, TAINT_GRASS
	}

	@FunctionalInterface
	public interface Sink {
		void place(int x, int y, int z, Material material, Direction facing);

		default void place(int x, int y, int z, Material material) {
			place(x, y, z, material, Direction.NORTH);
		}
	}

	/**
	 * Sink plus world queries; answers from isAir and the like reflect the placements already
	 * made.
	 */
	public interface Environment extends Sink {
		boolean isAir(int x, int y, int z);

		boolean canCrustReplace(int x, int y, int z);

		boolean adjacentToSolid(int x, int y, int z);

		void taintBiome(int x, int z);

		void loot(int x, int y, int z, boolean essentia, int tier);
	}

	private EldritchRoomGeometry() {
	}

	/**
	 * For each open side, extrudes an 11 by 11 section depth + 1 blocks in from that edge. ring is
	 * the distance to the section's nearest edge: 0 gives a bedrock-if-air rim, 1 void, 2 a stone
	 * lining, and inside is air with stairs at the four (3|7, 3|7) points.
	 */
	public static void connections(Sink sink, EldritchMazeLayout.Cell cell, int depth, boolean tapered) {
		for (Direction direction : new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST }) {
			if (!cell.opens(bit(direction)))
				continue;
			for (int z = 0; z <= depth; z++) {
				// Tapered tunnels narrow over their last two slices: with depth 3, border is 0, 0,
				// 1, 2 for z 0 to 3.
				int border = tapered ? Math.max(0, 2 - depth + z) : 0;
				for (int a = border; a < 11 - border; a++) {
					for (int y = border; y < 11 - border; y++) {
						int ring = Math.min(Math.min(y, 10 - y), Math.min(a, 10 - a));
						if ((y == 0 || y == 10) && (a == 0 || a == 10))
							continue;
						Direction facing = direction;
						Material material;
						// With the square's corners skipped above and the lining's inner corners
						// (2|8, 2|8) left void, the section comes out rounded.
						if (ring == 0)
							material = Material.BEDROCK_IF_AIR;
						else if (ring == 1)
							material = Material.VOID;
						else if (ring == 2)
							material = (y == 2 || y == 8) && (a == 2 || a == 8) ? Material.VOID : Material.STONE;
						else if ((y == 3 || y == 7) && (a == 3 || a == 7)) {
							// Output height is 10 - y, so section y 3 lands at height 7 and takes
							// the upside-down stair, while y 7 lands at height 3 and takes the urn
							// stair; both face across the tunnel.
							material = y == 3 ? Material.INVERTED_STAIR : Material.URN_STAIR;
							facing = direction.m_122434_() == Direction.Axis.Z ? (a == 3 ? Direction.WEST : Direction.EAST) : (a == 3 ? Direction.NORTH : Direction.SOUTH);
						} else
							material = Material.AIR;
						// The last tapered slice leaves the void ring unplaced, keeping whatever
						// the room put there.
						if (tapered && z == depth && material == Material.VOID)
							continue;
						// a 0 to 10 becomes across 3 to 13. Example: NORTH, z 2, a 5 gives x 8, z
						// 2; EAST with z 2 gives x 14.
						int across = 3 + a;
						int x = direction == Direction.EAST ? 16 - z : direction == Direction.WEST ? z : across;
						int zz = direction == Direction.SOUTH ? 16 - z : direction == Direction.NORTH ? z : across;
						sink.place(x, 10 - y, zz, material, facing);
					}
				}
			}
		}
	}

	/**
	 * chamber(entrance) leaves the wall ring's corner stretches unbuilt. The loop then clears
	 * columns with x and z both in 3..4 or 12..13, from y 1 to 11, opening four corner pockets
	 * that get stairs at heights 3 and 8.
	 */
	public static void entrance(Sink sink, EldritchMazeLayout.Cell cell) {
		chamber(sink, cell, true);
		for (int x = 3; x <= 13; x++)
			for (int z = 3; z <= 13; z++) {
				boolean outer = (x <= 4 || x >= 12) && (z <= 4 || z >= 12);
				if (!outer)
					continue;
				for (int y = 1; y < 12; y++)
					sink.place(x, y, z, Material.AIR);
			}
		for (int sx : new int[] { -1, 1 })
			for (int sz : new int[] { -1, 1 }) {
				int x1 = 8 + sx * 3, x2 = 8 + sx * 4, z1 = 8 + sz * 3, z2 = 8 + sz * 4;
				for (int y : new int[] { 3, 8 }) {
					Material stair = y == 3 ? Material.STAIR : Material.INVERTED_STAIR;
					Direction facing = sz < 0 ? Direction.NORTH : Direction.SOUTH;
					sink.place(x1, y, z1, stair, facing);
					sink.place(x2, y, z1, stair, facing);
					sink.place(x1, y, z2, stair, sx < 0 ? Direction.WEST : Direction.EAST);
				}
			}
		// Altar, portal and the five-block obelisk fill the centre column from y 2 to 8.
		sink.place(8, 2, 8, Material.ALTAR);
		sink.place(8, 3, 8, Material.PORTAL);
		obelisk(sink, 8, 4, 8);
	}

	public static void keyRoom(Sink sink, EldritchMazeLayout.Cell cell) {
		chamber(sink, cell, false);
		sink.place(8, 2, 8, Material.ALTAR);
	}

	public static void obelisk(Sink sink, int x, int y, int z) {
		sink.place(x, y, z, Material.OBELISK_BASE);
		for (int dy = 1; dy <= 4; dy++)
			sink.place(x, y + dy, z, Material.OBELISK_SEGMENT);
	}

	/**
	 * Shell 13 high, a stone wall ring at 3..13, and a floor at 1 and ceiling at 10 via sandwich.
	 * The 2 by 2 corner patches are raised at 2 and lowered at 9. Posts at (5|11, 5|11) stack
	 * pedestal stone, glyphed stone and slabs, meeting at heights 5 and 6.
	 */
	public static void library(Sink sink, EldritchMazeLayout.Cell cell) {
		shell(sink, cell, 13);
		for (int x = 3; x <= 13; x++)
			for (int z = 3; z <= 13; z++) {
				if (!boundary(x, z, 3, 13))
					continue;
				for (int y = 2; y < 11; y++)
					sink.place(x, y, z, Material.STONE);
			}
		for (int x = 2; x <= 14; x++)
			for (int z = 2; z <= 14; z++) {
				sandwich(sink, x, z, 1, 10, Material.STONE);
				boolean interior = x > 3 && x < 13 && z > 3 && z < 13;
				boolean low = (x <= 5 || x >= 11) && (z <= 5 || z >= 11);
				if (interior && low) {
					sink.place(x, 2, z, Material.STONE);
					sink.place(x, 9, z, Material.STONE);
				}
				boolean lowPedestal = (x == 5 || x == 11) && (z == 5 || z == 11);
				if (interior && lowPedestal) {
					sink.place(x, 3, z, Material.PEDESTAL_STONE);
					sink.place(x, 8, z, Material.PEDESTAL_STONE);
				}
			}
		stairRing(sink, 2, false);
		stairRing(sink, 9, true);
		for (int x : new int[] { 5, 11 })
			for (int z : new int[] { 5, 11 }) {
				sink.place(x, 4, z, Material.GLYPHED_STONE);
				sink.place(x, 5, z, Material.SLAB);
				sink.place(x, 7, z, Material.GLYPHED_STONE);
				sink.place(x, 6, z, Material.UPPER_SLAB);
			}
		sink.place(8, 2, 8, Material.PEDESTAL_STONE);
		sink.place(8, 3, 8, Material.GLYPHED_STONE);
		sink.place(8, 4, 8, Material.SLAB);
		sink.place(8, 9, 8, Material.PEDESTAL_STONE);
		sink.place(8, 8, 8, Material.GLYPHED_STONE);
		sink.place(8, 7, 8, Material.UPPER_SLAB);
		// Tunnels come last, so they cut through the wall ring at 3 and 13.
		connections(sink, cell, 3, true);
	}

	/**
	 * Feature 2 to 5 picks the quarter: odd values are east and 4 and 5 are south, so 2 is NW, 3
	 * NE, 4 SW and 5 SE; anything else throws. Walls go only on the quarter's two outer sides,
	 * leaving the inner sides open.
	 */
	public static void bossQuarter(Sink sink, EldritchMazeLayout.Cell cell) {
		if (cell.feature() < 2 || cell.feature() > 5)
			throw new IllegalArgumentException("Not a boss room quarter");
		boolean east = (cell.feature() & 1) == 1, south = cell.feature() >= 4;
		// Layers step inward: t 1 is bedrock-if-air from y 0 to 12, t 2 void from 1 to 11, and t 3
		// rock from 2 to 10. Each sits t in from a west or north edge, or at 16 - t on an east or
		// south one.
		for (int t = 1; t <= 3; t++) {
			int min0 = east ? 0 : t, max0 = east ? 16 - t : 15;
			int min1 = south ? 0 : t, max1 = south ? 16 - t : 15;
			int seal0 = east ? max0 : min0, seal1 = south ? max1 : min1;
			Material wall = t == 1 ? Material.BEDROCK_IF_AIR : (t == 2 ? Material.VOID : Material.ROCK);
			for (int x = min0; x <= max0; x++)
				for (int z = min1; z <= max1; z++) {
					if (x != seal0 && z != seal1)
						continue;
					for (int y = t - 1; y < 14 - t; y++) {
						// Only the void layer has inlets, below y 10 and across 5..11, on an outer
						// side the cell opens.
						boolean inlet = t == 2 && y < 10
								&& ((x == seal0 && z > 4 && z < 12 && cell.opens(east ? 4 : 8))
										|| (z == seal1 && x > 4 && x < 12 && cell.opens(south ? 2 : 1)));
						if (!inlet)
							sink.place(x, y, z, wall);
					}
				}
		}
		for (int x = east ? 0 : 2; x <= (east ? 14 : 15); x++)
			for (int z = south ? 0 : 2; z <= (south ? 14 : 15); z++) {
				sink.place(x, -1, z, Material.BEDROCK_IF_AIR);
				sink.place(x, 0, z, Material.VOID);
				sink.place(x, 1, z, Material.NONSPAWNING_STONE);
				sink.place(x, 13, z, Material.BEDROCK_IF_AIR);
				sink.place(x, 12, z, Material.VOID);
				sink.place(x, 11, z, Material.STONE);
			}
		for (int y : new int[] { 2, 10 }) {
			Material stair = y == 2 ? Material.STAIR : Material.INVERTED_STAIR;
			for (int x = east ? 0 : 4; x <= (east ? 11 : 15); x++)
				sink.place(x, y, south ? 12 : 4, stair, south ? Direction.SOUTH : Direction.NORTH);
			// In a south-west quarter the z 12 row already covers x 4, so the column stops at 11.
			// In a south-east one the row ends at x 11, so the column runs to 12 to fill (12, 12).
			int end = south ? (east ? 12 : 11) : 15;
			for (int z = south ? 0 : 4; z <= end; z++)
				sink.place(east ? 12 : 4, y, z, stair, east ? Direction.EAST : Direction.WEST);
		}
		connections(sink, cell, 3, true);
		// With several open sides, the last one in NORTH, SOUTH, EAST, WEST order gets the door;
		// with none, the method ends here.
		Direction door = null;
		for (Direction d : new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST })
			if (cell.opens(bit(d)))
				door = d;
		if (door == null)
			return;
		for (int a = 0; a < 7; a++)
			for (int y = 0; y < 7; y++) {
				int ring = Math.min(Math.min(a, 6 - a), Math.min(y, 6 - y));
				if ((a == 0 || a == 6) && (y == 0 || y == 6))
					continue;
				// Rounded 7 by 7 door: the lock is at the centre, frame on the rim and at (1|5,
				// 1|5), barrier elsewhere.
				Material material = a == 3 && y == 3 ? Material.DOOR_LOCK
						: (ring == 0 || ((a == 1 || a == 5) && (y == 1 || y == 5)) ? Material.DOOR_FRAME
								: Material.DOOR_BARRIER);
				int x = door == Direction.EAST ? 13 : (door == Direction.WEST ? 3 : 5 + a);
				int z = door == Direction.SOUTH ? 13 : (door == Direction.NORTH ? 3 : 5 + a);
				sink.place(x, 2 + y, z, material, door);
			}
	}

	public static void nest(Environment sink, EldritchMazeLayout.Cell cell, Random random) {
		shell(sink, cell, 11);
		for (int x = 3; x <= 13; x++)
			for (int z = 3; z <= 13; z++)
				for (int y = 2; y < 9; y++) {
					if (boundary(x, z, 3, 13))
						sink.place(x, y, z, Material.CRUST);
					// A side is thickened only when it is closed: x 4 needs west 8 closed, x 12
					// east 4, z 4 north 1, z 12 south 2. Because of the && order, nextBoolean is
					// drawn only there, so the Random sequence depends on which sides are open.
					boolean mass = (x == 4 && !cell.opens(8)) || (x == 12 && !cell.opens(4))
							|| (z == 4 && !cell.opens(1)) || (z == 12 && !cell.opens(2));
					if (mass && random.nextBoolean())
						sink.place(x, y, z, Material.CRUST);
				}
		for (int x = 2; x <= 14; x++)
			for (int z = 2; z <= 14; z++) {
				sandwich(sink, x, z, 1, 9, Material.CRUST);
				// Half the columns get crust at 8; of the rest, a quarter get a downward crystal,
				// with isAir checked only after that second flip.
				if (random.nextBoolean())
					sink.place(x, 8, z, Material.CRUST);
				else if (random.nextBoolean() && sink.isAir(x, 8, z))
					sink.place(x, 8, z, Material.CRYSTAL, Direction.DOWN);
			}
		int[][] points = new int[][] { { 7, 8 }, { 8, 7 }, { 9, 8 }, { 8, 9 } };
		// Pass 0 builds a stalk up from 2 to 4 and pass 1 one down from 8 to 6, each with four
		// side blocks at its root and random ones a step along. Glowing stone fills the gap at 5
		// half the time.
		for (int o = 0; o < 2; o++) {
			int low = o == 0 ? 2 : 8;
			int dy = o == 0 ? 1 : -1;
			for (int y = 0; y < 3; y++)
				sink.place(8, low + y * dy, 8, Material.CRUST);
			for (int[] p : points)
				sink.place(p[0], low, p[1], Material.CRUST);
			for (int[] p : points)
				if (random.nextBoolean())
					sink.place(p[0], low + dy, p[1], Material.CRUST);
			if (o == 0 && random.nextBoolean())
				sink.place(8, 5, 8, Material.GLOWING_STONE);
		}
		connections(sink, cell, 3, true);
		for (int x = 3; x <= 13; x++)
			for (int z = 3; z <= 13; z++) {
				// Each air floor spot gets loot with chance 0.15. The second float picks the tier:
				// below 0.15 gives 2, below 0.40 gives 1 (25%), else 0. The third float, drawn
				// after it, makes the loot essentia 20% of the time.
				if (random.nextFloat() >= 0.15F || !sink.isAir(x, 2, z))
					continue;
				float roll = random.nextFloat();
				sink.loot(x, 2, z, random.nextFloat() < 0.20F, roll < 0.15F ? 2 : (roll < 0.40F ? 1 : 0));
			}
	}

	public static void passage(Environment sink, EldritchMazeLayout.Cell cell, Random random) {
		connections(sink, cell, 4, false);
		// connector needs all four low passages() bits set, and the coin flip is drawn only when
		// they are.
		boolean connector = (cell.passages() & 0x0F) == 0x0F && random.nextBoolean();
		for (int x = 5; x <= 11; x++)
			for (int z = 5; z <= 11; z++) {
				boolean beacon = connector && x == 8 && z == 8;
				sink.place(x, 2, z, beacon ? Material.GLOWING_STONE : passageStone(cell, random));
				sink.place(x, 8, z, beacon ? Material.GLOWING_STONE : passageStone(cell, random));
				sink.place(x, 0, z, Material.BEDROCK_IF_AIR);
				sink.place(x, 10, z, Material.BEDROCK_IF_AIR);
				sink.place(x, 1, z, Material.VOID);
				sink.place(x, 9, z, Material.VOID);
			}
		for (Direction d : new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST }) {
			boolean open = cell.opens(bit(d));
			if (open) {
				// min 2 keeps the stone lining at depth 5; a connector's min 3 places only air and
				// stairs there.
				int min = connector ? 3 : 2;
				for (int a = min; a < 11 - min; a++)
					for (int y = min; y < 11 - min; y++)
						placeSection(sink, d, 5, y, a);
				if (!connector)
					for (int depth : new int[] { 6, 10 }) {
						// Stairs at across 6 and 10 go in only when that neighbouring side is
						// open. For Axis.Z, 6 checks west 8 and 10 checks east 4; otherwise 6
						// checks north 1 and 10 checks south 2.
						int neighbour = d.m_122434_() == Direction.Axis.Z ? (depth == 6 ? 8 : 4) : (depth == 6 ? 1 : 2);
						if (cell.opens(neighbour))
							passageStairs(sink, d, depth);
					}
			} else {
				for (int a = 5; a <= 11; a++)
					for (int y = 1; y <= 7; y++) {
						// y 1 to 7 maps to heights 8 down to 2. The wall is passage stone at depth
						// 5, void at 4 and bedrock-if-air at 3, and the void is capped at heights
						// 1 and 9 and at across 4 and 12.
						int yy = 9 - y;
						wallPoint(sink, d, 5, a, yy, passageStone(cell, random));
						wallPoint(sink, d, 4, a, yy, Material.VOID);
						wallPoint(sink, d, 3, a, yy, Material.BEDROCK_IF_AIR);
						if (y == 7) {
							wallPoint(sink, d, 4, a, 1, Material.BEDROCK_IF_AIR);
							wallPoint(sink, d, 4, a, 9, Material.BEDROCK_IF_AIR);
						}
						if (a == 11) {
							wallPoint(sink, d, 4, 4, yy, Material.BEDROCK_IF_AIR);
							wallPoint(sink, d, 4, 12, yy, Material.BEDROCK_IF_AIR);
						}
					}
				for (int a = 6; a <= 10; a++)
					passageStairs(sink, d, a);
			}
		}
		if (connector) {
			int[][] columns = new int[][] { { 5, 5, 0 }, { 5, 6, 2 }, { 11, 5, 0 }, { 11, 6, 3 }, { 5, 11, 2 },
					{ 6, 11, 1 }, { 11, 11, 3 }, { 10, 11, 1 } };
			Direction[] facing = new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST };
			for (int[] column : columns) {
				sink.place(column[0], 3, column[1], Material.URN_STAIR, facing[column[2]]);
				sink.place(column[0], 7, column[1], Material.INVERTED_STAIR, facing[column[2]]);
			}
		}
		if (cell.feature() == 12) {
			for (int x = 4; x <= 12; x++)
				for (int y = 0; y <= 8; y++)
					for (int z = 4; z <= 12; z++)
						if (sink.canCrustReplace(x, y, z) && random.nextBoolean())
							sink.place(x, y, z, Material.CRUST);
		} else if (cell.feature() == 13) {
			// Air next to solid becomes taint two times in three, a quarter of that as grass;
			// taintBiome runs for every such spot, planted or not.
			for (int x = 4; x <= 12; x++)
				for (int y = 1; y <= 7; y++)
					for (int z = 4; z <= 12; z++) {
						if (sink.isAir(x, y, z) && sink.adjacentToSolid(x, y, z)) {
							if (random.nextInt(3) != 0)
								sink.place(x, y, z, random.nextInt(4) == 0 ? Material.TAINT_GRASS : Material.TAINT_FIBRES);
							sink.taintBiome(x, z);
						}
					}
		} else if (cell.feature() == 14) {
			// The spawner is written after each web roll, so (8, 4, 8) ends as the spawner.
			for (int x = 5; x <= 11; x++)
				for (int y = 1; y <= 7; y++)
					for (int z = 5; z <= 11; z++) {
						if (sink.isAir(x, y, z) && random.nextFloat() < 0.35F)
							sink.place(x, y, z, Material.WEB);
						sink.place(8, 4, 8, Material.MIND_SPIDER_SPAWNER);
					}
		}
	}

	/**
	 * random is drawn only for feature 11, where one block in three is trapped.
	 */
	private static Material passageStone(EldritchMazeLayout.Cell cell, Random random) {
		return cell.feature() == 11 && random.nextInt(3) == 0 ? Material.TRAPPED_STONE : Material.STONE;
	}

	private static void passageStairs(Sink sink, Direction direction, int across) {
		int x = direction.m_122434_() == Direction.Axis.Z ? across : (direction == Direction.WEST ? 6 : 10);
		int z = direction.m_122434_() == Direction.Axis.X ? across : (direction == Direction.NORTH ? 6 : 10);
		sink.place(x, 3, z, Material.URN_STAIR, direction);
		sink.place(x, 7, z, Material.INVERTED_STAIR, direction);
	}

	/**
	 * Same side mapping as connections: EAST at depth 5 gives x 11, NORTH at depth 5 gives z 5.
	 */
	private static void wallPoint(Sink sink, Direction direction, int depth, int across, int y, Material material) {
		int x = direction == Direction.EAST ? 16 - depth : (direction == Direction.WEST ? depth : across);
		int z = direction == Direction.SOUTH ? 16 - depth : (direction == Direction.NORTH ? depth : across);
		sink.place(x, y, z, material, direction);
	}

	private static void placeSection(Sink sink, Direction direction, int depth, int y, int a) {
		int ring = Math.min(Math.min(y, 10 - y), Math.min(a, 10 - a));
		if ((y == 0 || y == 10) && (a == 0 || a == 10))
			return;
		Direction facing = direction;
		Material material;
		if (ring == 0)
			material = Material.BEDROCK_IF_AIR;
		else if (ring == 1)
			material = Material.VOID;
		else if (ring == 2)
			material = (y == 2 || y == 8) && (a == 2 || a == 8) ? Material.VOID : Material.STONE;
		else if ((y == 3 || y == 7) && (a == 3 || a == 7)) {
			material = y == 3 ? Material.INVERTED_STAIR : Material.URN_STAIR;
			facing = direction.m_122434_() == Direction.Axis.Z ? (a == 3 ? Direction.WEST : Direction.EAST) : (a == 3 ? Direction.NORTH : Direction.SOUTH);
		} else
			material = Material.AIR;
		int across = 3 + a;
		int x = direction == Direction.EAST ? 16 - depth : (direction == Direction.WEST ? depth : across);
		int z = direction == Direction.SOUTH ? 16 - depth : (direction == Direction.NORTH ? depth : across);
		sink.place(x, 10 - y, z, material, facing);
	}

	/**
	 * One column's floor stack (bedrock-if-air, void, then top rising to floor) and its mirror
	 * descending to ceiling.
	 */
	private static void sandwich(Sink sink, int x, int z, int floor, int ceiling, Material top) {
		sink.place(x, floor - 2, z, Material.BEDROCK_IF_AIR);
		sink.place(x, floor - 1, z, Material.VOID);
		sink.place(x, floor, z, top);
		sink.place(x, ceiling + 2, z, Material.BEDROCK_IF_AIR);
		sink.place(x, ceiling + 1, z, Material.VOID);
		sink.place(x, ceiling, z, top);
	}

	/**
	 * Five stairs, 6 to 10, on each side of the 4..12 square, each facing away from the centre.
	 */
	private static void stairRing(Sink sink, int y, boolean inverted) {
		Material stair = inverted ? Material.INVERTED_STAIR : Material.STAIR;
		for (int a = 6; a <= 10; a++) {
			sink.place(a, y, 4, stair, Direction.NORTH);
			sink.place(a, y, 12, stair, Direction.SOUTH);
			sink.place(12, y, a, stair, Direction.EAST);
			sink.place(4, y, a, stair, Direction.WEST);
		}
	}

	/**
	 * A bedrock-if-air ring at 1 and 15 runs from 0 to height - 1, and a void ring at 2 and 14
	 * from 1 to height - 2. The void ring leaves inlets below 10, across 4..11, on open sides,
	 * using the same side bits as bit().
	 */
	private static void shell(Sink sink, EldritchMazeLayout.Cell cell, int height) {
		for (int x = 1; x <= 15; x++)
			for (int z = 1; z <= 15; z++) {
				if (boundary(x, z, 1, 15))
					for (int y = 0; y < height; y++)
						sink.place(x, y, z, Material.BEDROCK_IF_AIR);
			}
		for (int x = 2; x <= 14; x++)
			for (int z = 2; z <= 14; z++) {
				if (!boundary(x, z, 2, 14))
					continue;
				for (int y = 1; y < height - 1; y++) {
					boolean inlet = y < 10 && ((x == 2 && z > 3 && z < 12 && cell.opens(8))
							|| (x == 14 && z > 3 && z < 12 && cell.opens(4))
							|| (z == 2 && x > 3 && x < 12 && cell.opens(1))
							|| (z == 14 && x > 3 && x < 12 && cell.opens(2)));
					if (!inlet)
						sink.place(x, y, z, Material.VOID);
				}
			}
	}

	/**
	 * For the entrance the wall ring is plain stone and skips its corner stretches; otherwise it
	 * is rock with a non-spawning stone cross on each wall's middle.
	 */
	private static void chamber(Sink sink, EldritchMazeLayout.Cell cell, boolean entrance) {
		shell(sink, cell, 13);
		for (int x = 3; x <= 13; x++)
			for (int z = 3; z <= 13; z++) {
				if (!boundary(x, z, 3, 13) || (entrance && !(x > 4 && x < 12 || z > 4 && z < 12)))
					continue;
				for (int y = 2; y < 11; y++) {
					Material material = Material.STONE;
					if (!entrance) {
						// The middle column spans 4..8 and its neighbours 5..7; the cross centre
						// at 6 is left unplaced.
						boolean center = (y > 3 && y < 9 && (x == 8 || z == 8))
								|| (y > 4 && y < 8 && (x == 7 || z == 7 || x == 9 || z == 9));
						if (!center)
							material = Material.ROCK;
						else if (y == 6 && (x == 8 || z == 8))
							continue;
						else
							material = Material.NONSPAWNING_STONE;
					}
					sink.place(x, y, z, material);
				}
			}
		Material floor = entrance ? Material.NONSPAWNING_STONE : Material.STONE;
		for (int x = 2; x <= 14; x++)
			for (int z = 2; z <= 14; z++) {
				sink.place(x, -1, z, Material.BEDROCK_IF_AIR);
				sink.place(x, 0, z, Material.VOID);
				sink.place(x, 1, z, floor);
				sink.place(x, 13, z, Material.BEDROCK_IF_AIR);
				sink.place(x, 12, z, Material.VOID);
				sink.place(x, 11, z, Material.STONE);
				// shallow is the distance to the nearer centre line. At (3, 3) it is 5, so the
				// floor fills 1..4; at (4, 4) it is 4, so the ceiling fills 11 down to 8. Full
				// height stays open along x 8 and z 8.
				int shallow = Math.min(Math.abs(x - 8), Math.abs(z - 8));
				for (int i = 0; i < shallow - 1; i++)
					sink.place(x, 1 + i, z, floor);
				if (x > 3 && x < 13 && z > 3 && z < 13)
					for (int i = 0; i < shallow; i++)
						sink.place(x, 11 - i, z, floor);
			}
		stairRing(sink, 2, false);
		connections(sink, cell, 3, true);
	}

	private static boolean boundary(int x, int z, int min, int max) {
		return x == min || x == max || z == min || z == max;
	}

	/**
	 * Side masks for cell.opens; vertical directions throw.
	 */
	private static int bit(Direction direction) {
		return switch (direction) {
			case NORTH -> 1;
			case SOUTH -> 2;
			case EAST -> 4;
			case WEST -> 8;
			default -> throw new IllegalArgumentException("Horizontal direction required");
		};
	}
}
