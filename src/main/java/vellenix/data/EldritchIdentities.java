/*
 * Lists eldritch blocks and items, pairing each current name with a legacy name, a metadata value
 * and a block-or-item flag. all() rebuilds the list on every call and returns an unmodifiable
 * copy.
 */
package vellenix.data;

import java.util.ArrayList;
import java.util.List;

public class EldritchIdentities
{
	/**
	 * metadata tells apart entries that share one legacy name.
	 */
	public record Entry(String name, String legacy, int metadata, boolean block)
	{
	}

	private EldritchIdentities()
	{
	}

	public static List<Entry> all()
	{
		ArrayList<Entry> entries = new ArrayList<>();
		String[] devices = {"eldritch_altar", "eldritch_obelisk", "eldritch_obelisk_segment", "eldritch_cap",
				"eldritch_glowing_stone", "eldritch_glyphed_stone", "eldritch_carved_stone", "eldritch_door_frame",
				"eldritch_lock", "eldritch_crab_spawner", "eldritch_rune_trap"};
		// Device metadata is the array index, 0 to 10.
		for (int i = 0; i < devices.length; i++)
		{
			entries.add(new Entry(devices[i], "blockEldritch", i, true));
		}
		String[] stones = {"eldritch_stone", "eldritch_rock", "eldritch_stone_nonspawning", "eldritch_crust",
				"eldritch_pedestal_stone"};
		// Stone metadata continues from 11, so eldritch_stone is 11 and eldritch_pedestal_stone is
		// 15.
		for (int i = 0; i < stones.length; i++)
		{
			entries.add(new Entry(stones[i], "blockCosmeticSolid", 11 + i, true));
		}
		entries.add(new Entry("obsidian_tile", "blockCosmeticSolid", 1, true));
		entries.add(new Entry("eldritch_crystal", "blockCrystal", 7, true));
		entries.add(new Entry("eldritch_stairs", "blockStairsEldritch", 0, true));
		entries.add(new Entry("eldritch_slab", "blockCosmeticSlabStone", 1, true));
		// Urns come before crates, and each takes rarities 0 to 2 as both name suffix and
		// metadata, e.g. loot_crate_1 with metadata 1.
		for (boolean crate : new boolean[]{false, true})
		{
			for (int rarity = 0; rarity < 3; rarity++)
			{
				entries.add(new Entry("loot_" + (crate ? "crate_" : "urn_") + rarity,
						crate ? "blockLootCrate" : "blockLootUrn", rarity, true));
			}
		}
		entries.add(new Entry("eldritch_eye", "ItemEldritchObject", 0, false));
		entries.add(new Entry("runed_tablet", "ItemEldritchObject", 2, false));
		entries.add(new Entry("obelisk_placer", "ItemEldritchObject", 4, false));
		return List.copyOf(entries);
	}
}
