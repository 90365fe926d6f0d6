/*
 * Builds the mod's Forge server and client configuration specs and registers them with legacy-key
 * migration. The static initializer runs `Server` through `ForgeConfigSpec.Builder.configure`,
 * binds its revival settings to the finished spec, and then does the same for `Client`. `Client`
 * resolves its DEFAULT choices from `TCConfig.SERVER.revival.profile()`, so the server object has
 * to exist before client values are read. Raw integer options are declared over the full int
 * range, and the public accessors clamp them to their working floors. `register` wraps each spec
 * in a `MigratingConfigSpec` that carries old keys to their current paths before the files are
 * registered.
 */
package vellenix.config;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.Builder;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.EnumValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.commons.lang3.tuple.Pair;

import thaumcraft.api.config.MigratingConfigSpec;
import thaumcraft.api.config.RevivalConfig;
import thaumcraft.api.config.RevivalConfig.Defaults;
import thaumcraft.api.config.RevivalConfig.LegacyGroup;
import thaumcraft.api.config.RevivalConfig.Option;

public class TCConfig {
	/**
	 * Each constant carries the `configName` used to build two keys: `generate_<configName>` under
	 * world_generation and the bare `configName` under world_regeneration. For example, AURA_NODES
	 * yields `generate_aura_nodes` and `aura_nodes`. The declaration order of the constants sets
	 * the order of those entries in the file. Changing a `configName` changes the key, so settings
	 * stored under the old key would no longer be read.
	 */
	public enum WorldFeature {
		AURA_NODES("aura_nodes"), STRUCTURES("structures"), CINNABAR_ORE("cinnibar_ore"), AMBER_ORE("amber_ore"),
		INFUSED_STONE("infused_stone"), TREES("trees"), TAINT("taint");
		private final String configName;

		WorldFeature(String configName) {
			this.configName = configName;
		}
	}

	/**
	 * The key for each constant is `spawn_` plus its name lowercased with `Locale.ROOT`, so
	 * FIRE_BATS becomes `spawn_fire_bats`. Renaming a constant renames its key.
	 */
	public enum SpawnKind {
		ANGRY_ZOMBIES, FIRE_BATS, WISPS, TAINTACLES, TAINT_SPORES, PECHS, ELDERCREATURES
	}

	public enum ResearchObfuscation {
		DEFAULT, NEVER, ALWAYS, DISTANCE
	}

	/**
	 * The ordinal order is load-bearing. `Client.searchStrategy()` returns `ordinal() - 1`, giving
	 * ORIGINAL 0, TRANSLATED 1 and BOTH 2. The client migration maps old integers 0, 1 and 2 back
	 * to those same names. Reordering the constants would shift both mappings.
	 */
	public enum SearchStrategy {
		DEFAULT, ORIGINAL, TRANSLATED, BOTH
	}

	public static class Server {
		/**
		 * Every `WorldFeature` constant gets an entry from the constructor loop. Because of that,
		 * `generates` finds a value for any non-null feature.
		 */
		private final EnumMap<WorldFeature, BooleanValue> generation = new EnumMap<>(WorldFeature.class);
		private final EnumMap<WorldFeature, BooleanValue> regeneration = new EnumMap<>(WorldFeature.class);
		private final EnumMap<SpawnKind, BooleanValue> spawning = new EnumMap<>(SpawnKind.class);
		public final ConfigValue<String> regenerationKey;
		public final ConfigValue<List<? extends String>> portableHoleBlacklist;
		public final ConfigValue<List<? extends String>> nodeDimensionMultipliers;
		/**
		 * Caches the parsed form of `nodeDimensionMultipliers` together with the list instance it
		 * was parsed from. The field is volatile so a snapshot written by one thread is visible to
		 * others. `nodeMultiplier` replaces it whenever the config returns a different list
		 * instance.
		 */
		private volatile NodeRulesSnapshot nodeRulesSnapshot;
		public final IntValue researchDifficulty, aspectPoolSoftCap, nodeRarity;
		public final IntValue taintBiomeWeight, magicalForestBiomeWeight, taintSpreadRate;
		public final DoubleValue infusedStoneDensityMultiplier;
		/**
		 * These raw values are private because callers must read them through the clamping
		 * accessors near the end of this class.
		 */
		private final IntValue specialNodeRarity, golemDelay, golemIgnoreDelay;
		private final IntValue shieldRecharge, shieldWait, shieldCost;
		public final CoreRevivalFeatures revival;
		/**
		 * Groups eleven revival options so that `register` can migrate them all from the single
		 * legacy `branch_features` key. The group holds the same `Option` objects as `revival`, so
		 * it builds no separate settings.
		 */
		@Deprecated
		public final LegacyGroup branchFeatures;
		/**
		 * These aliases point at options owned by `revival`. `register` reads their `path()` to
		 * redirect the old top-level keys of the same meaning.
		 */
		public final Option orderedInfusion, enhancedInfusionEnchanting, randomizedResearchNotes;
		public final BooleanValue advancedAspectInference, championMobs, wardedStone;
		public final BooleanValue inferredAspectScaling;
		public final IntValue inferredAspectAmountLimit, inferredAspectTypeLimit;
		public final IntValue inferredAspectSoftLimit, inferredAspectHardLimit, inferredAspectBeforeScaling;
		public final BooleanValue allowMirrors, allowCheatSheet, hardNodes, disableWarp, taintFromFlux, golemChestInteract;

		/**
		 * The order of builder calls in this constructor is the order of entries in the server
		 * file. Each `push` opens a nested table that stays current until the matching `pop`. A
		 * call made between a `pop` and the next `push` lands in the enclosing table, so moving a
		 * `define` across those calls moves its key in the file.
		 */
		private Server(Builder builder) {
			// This option and the next three are defined before any `push`, so their keys sit at
			// the root of the server file.
			advancedAspectInference = builder.comment(
					"进阶要素推断 / Advanced aspect inference. Fill missing aspects using recipes and configurable fallbacks. Requires JEI on the server. Restart the world/server after changing.")
					.worldRestart()
					.comment("根据配方和回退规则补全缺失要素；属于兼容适配，不受全局模式关闭", "Supplement missing aspects from recipes and fallback rules; independent of the revival profile", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.define("advanced_aspect_inference", true);
			inferredAspectAmountLimit = builder.comment(
					"自动推断的单种要素数值上限 / Maximum amount per automatically inferred aspect. Explicit definitions are unchanged. Restart the world/server.")
					.worldRestart()
					.comment("自动推断每种要素的数量上限，不改变显式要素", "Maximum quantity of each inferred aspect; explicit entries are unchanged", "初始值 / Default: 64; 范围 / Range: 1..10000", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.defineInRange("inferred_aspect_amount_limit", 64, 1, 10000);
			inferredAspectTypeLimit = builder.comment(
					"自动推断的要素种类上限 / Maximum aspect types per automatically inferred entry. Explicit definitions are unchanged. Restart the world/server.")
					.worldRestart()
					.comment("每个推断条目的要素种类上限", "Maximum aspect types in an inferred entry", "初始值 / Default: 10; 范围 / Range: 1..1024", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.defineInRange("inferred_aspect_type_limit", 10, 1, 1024);
			inferredAspectScaling = builder.comment(
					"要素推断数量指数缩放：开启时忽略 amount_limit / Expand inputs with g, sum and apply recipe factors, then compress with f. Restart world/server.")
					.worldRestart()
					.comment("启用要素指数缩放；启用后忽略单种数量上限", "Enable exponential aspect scaling, superseding the simple amount limit", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.define("inferred_aspect_exponential_scaling", true);
			// The three limits below live in the inferred_aspect_scaling table. Their ranges are
			// fixed separately: soft 1..9999, hard 2..10000 and before-scaling
			// 2..Integer.MAX_VALUE. The ordering between them is stated only in the comments.
			builder.push("inferred_aspect_scaling");
			inferredAspectSoftLimit = builder.comment("Linear threshold; must be smaller than hard_limit and hard_limit_before_scaling.")
					.worldRestart()
					.comment("线性缩放阈值；须小于两个硬上限", "Linear scaling threshold; must be below both hard limits", "初始值 / Default: 32; 范围 / Range: 1..9999", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.defineInRange("soft_limit", 32, 1, 9999);
			inferredAspectHardLimit = builder.comment("Maximum scaled quantity; must exceed soft_limit.")
					.worldRestart()
					.comment("压缩后的数量上限；须大于软阈值", "Maximum compressed quantity; must exceed the soft threshold", "初始值 / Default: 256; 范围 / Range: 2..10000", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.defineInRange("hard_limit", 256, 2, 10000);
			inferredAspectBeforeScaling = builder.comment("Maximum expanded quantity; must exceed soft_limit.")
					.worldRestart()
					.comment("展开后的数量上限；须大于软阈值", "Maximum expanded quantity; must exceed the soft threshold", "初始值 / Default: 1048576; 范围 / Range: 2..2147483647", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.defineInRange("hard_limit_before_scaling", 1048576, 2, Integer.MAX_VALUE);
			// Returns the builder to the root so that `CoreRevivalFeatures` starts from the top
			// level rather than inside inferred_aspect_scaling.
			builder.pop();
			// `revival` must be assigned here, before `branchFeatures` and the three aliases
			// below, because each of those reads `revival`'s fields. Those fields would still be
			// null if this line came later.
			revival = new CoreRevivalFeatures(builder);
			branchFeatures = new LegacyGroup(revival.tableSorting, revival.aspectSearch, revival.autoRefill,
					revival.randomResearch, revival.bookSearch,
					revival.gogglesHeadSlot, revival.armorToughness,
					revival.expandedOres, revival.underwaterNodes,
					revival.repeatInfusion, revival.labelSelection);
			orderedInfusion = revival.orderedInfusion;
			enhancedInfusionEnchanting = revival.enhancedEnchanting;
			randomizedResearchNotes = revival.randomizedNotes;
			builder.push("world_generation");
			// Adds one toggle per feature, in declaration order, each defaulting to true. Without
			// the `generate_` prefix, these keys would have the same names as the regeneration
			// toggles that live in the other table.
			for (WorldFeature feature : WorldFeature.values())
				generation.put(feature, builder.comment("原作世界生成开关 / Original world generation toggle: " + feature.configName, "初始 true；只作用于新生成区块 / Initial true; affects newly generated chunks.").define("generate_" + feature.configName, true));
			// The range is 0.0..100.0. Zero turns generation off and 1.0 keeps the stock attempt
			// count.
			infusedStoneDensityMultiplier = builder.comment(
					"Multiplier for all six infused-stone vein attempt counts, without changing height distribution, vein size or element selection. 1 keeps default density, 0 disables generation. Independent of revival feature profiles. Only affects newly generated chunks or explicitly enabled ore retrogen. Restart the world/server after changing.")
					.worldRestart()
					.comment("六种蕴魔石的统一生成次数倍率；1为原密度，0禁止，不改变高度和矿脉大小；还需开启原有蕴魔石生成或补生成",
							"Shared attempt multiplier for all six infused stones: 1 original density, 0 disabled. Requires the legacy generation or retrogen option; does not change heights or vein sizes",
							"初始值 / Default: 1.0; 范围 / Range: 0.0..100.0",
							"修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.defineInRange("infused_stone_density_multiplier", 1.0D, 0.0D,
							100.0D);
			// The lower bound of 1 in `defineInRange` keeps zero and negative rarities out of the
			// stored value.
			nodeRarity = builder.comment(
					"Average chunks per wild node. Oceans also roll an extra underwater node at this same rarity when revival_features.world_generation.underwater_nodes is enabled; at most one natural node per chunk. Underwater nodes are a Modern Port addition. Zero or negative values would crash old generation.")
					.comment("每个自然节点平均对应的区块数；额外水下尝试须启用 underwater_nodes，每区块最多一个自然节点",
							"Average chunks per natural node; extra underwater attempts require underwater_nodes, with at most one natural node per chunk",
							"初始值 / Default: 36; 范围 / Range: 1..2147483647",
							"修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.defineInRange("node_rarity", 36, 1, Integer.MAX_VALUE);
			// The default comes from `NodeDimensionRules.DEFAULTS` through a supplier, and each
			// element is checked with `NodeDimensionRules::valid`. An empty list is accepted. The
			// list is parsed lazily by `nodeMultiplier`, not here.
			nodeDimensionMultipliers = builder.comment(new String[]{
							"逐维度灵气节点倍率。所有未列出的维度默认为 1；0 关闭该维度自然节点。暮色森林默认 2。格式 namespace:dimension=multiplier。只影响新生成区块或明确开启的节点补生成，不移除已有节点。",
							"Wild aura nodes in every dimension: unspecified = 1, zero = disabled. Chance is capped at one node per chunk; ocean surface/underwater rolls keep their existing rules."})
					.comment("维度ID=倍率，未列出为1，0关闭，暮色森林默认2，Ad Astra 星球及轨道默认0；额外维度仍需开启 additional_dimensions",
							"Dimension ID=multiplier; unspecified is 1, 0 disables, Twilight Forest defaults to 2; Ad Astra planets and orbits default to 0. Additional dimensions still require additional_dimensions",
							"初始值 / Default: " + NodeDimensionRules.DEFAULTS,
							"修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
					.defineListAllowEmpty(List.of("node_dimension_multipliers"), () -> NodeDimensionRules.DEFAULTS, NodeDimensionRules::valid);
			// Goes through `integer`, so the stored range is the full int range. The floor of 3 is
			// applied only by `specialNodeRarity()`.
			specialNodeRarity = integer(builder, "special_node_rarity", 18, "One special node in N; effective minimum is 3.");
			// Both biome weights accept 0..Integer.MAX_VALUE here. Any cap on large weights is not
			// applied in this class.
			taintBiomeWeight = builder.comment("TerraBlender forest-climate region weight (not an area percentage). Zero disables natural generation. Values above 10000 are capped. Restart the world/server to apply.")
				.worldRestart()
				.comment("腐化之地的森林气候区域权重，不是面积百分比；0关闭，上限10000", "Tainted Lands forest-climate region weight, not area percentage; 0 disables, capped at 10000", "初始值 / Default: 2; 范围 / Range: 0..2147483647", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.defineInRange("taint_biome_weight", 2, 0, Integer.MAX_VALUE);
			magicalForestBiomeWeight = builder.comment("TerraBlender forest-climate region weight (not an area percentage). Zero disables natural generation. Values above 10000 are capped. Restart the world/server to apply.")
				.worldRestart()
				.comment("魔法森林的森林气候区域权重，不是面积百分比；0关闭，上限10000", "Magical Forest forest-climate region weight, not area percentage; 0 disables, capped at 10000", "初始值 / Default: 5; 范围 / Range: 0..2147483647", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.defineInRange("magical_forest_biome_weight", 5, 0, Integer.MAX_VALUE);
			builder.pop();
			// A `comment` placed before `push` documents the world_regeneration table itself
			// rather than a value inside it.
			builder.comment("对缺少当前补生成标识的已有区块应用选定的原有生成项目。",
					"Apply selected old features to chunks lacking the current regeneration key.")
				.push("world_regeneration");
			// The default key is the literal `DEFAULT`. Changing this string is how an operator
			// makes regeneration run again on chunks already marked.
			regenerationKey = builder.comment("Changing this key makes selected regeneration eligible again.")
				.comment("区块补生成标识；修改后允许所选项目再次补生成", "Chunk retrogen marker; changing it makes selected features eligible again", "初始值 / Default: " + "DEFAULT", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.define("regen_key", "DEFAULT");
			// Adds one regeneration toggle per feature, keyed by the bare `configName` and
			// defaulting to false. These keys are distinct from the generation keys because they
			// sit in their own table.
			for (WorldFeature feature : WorldFeature.values())
				regeneration.put(feature, builder.comment("原作区块补生成 / Original chunk retrogen: " + feature.configName, "初始 false，可选 true/false；对缺少当前 regen_key 的已有区块生效，重启世界 / Default false, true/false; applies to existing chunks lacking the current regen_key; restart the world.").define(feature.configName, false));
			builder.pop();
			builder.push("research");
			// The range -1..1 admits exactly three modes: -1 purchase, 0 normal and 1 table-only.
			researchDifficulty = builder.comment("-1: purchase research; 0: normal; 1: solve all research at the table.")
				.comment("-1购买研究，0标准，1全部研究需研究台笔记", "-1 purchases research, 0 normal, 1 requires table notes for all research", "初始值 / Default: 0; 范围 / Range: -1..1", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.defineInRange("research_difficulty", 0, -1, 1);
			// `aspect_total_cap` is declared through `integer` without any clamp. Callers of
			// `aspectPoolSoftCap` receive any int an operator writes.
			aspectPoolSoftCap = integer(builder, "aspect_total_cap", 100, "Research pool threshold for reduced scanning gains; not a storage limit.");
			builder.pop();
			builder.push("monster_spawning");
			// Builds the key from `kind.name().toLowerCase(Locale.ROOT)`. The fixed locale keeps
			// keys identical on systems whose default locale changes letter casing.
			for (SpawnKind kind : SpawnKind.values())
				spawning.put(kind, builder.comment("生物自然生成 / Natural spawning: " + kind.name(), "初始 true；关闭不清除已有实体 / Initial true; disabling preserves existing entities.").define("spawn_" + kind.name().toLowerCase(Locale.ROOT), true));
			championMobs = builder.comment("Disabling normal champions still allows the old rare dangerous-location cases.")
				.comment("启用普通精英怪；关闭仍保留原作危险地点的罕见特例", "Enable ordinary champions; original rare dangerous-location exceptions remain", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.define("champion_mobs", true);
			builder.pop();
			builder.push("general");
			allowMirrors = builder.comment("允许魔镜相关玩法与研究", "Enable magic mirror gameplay and research", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("allow_mirrors", true);
			allowCheatSheet = builder.comment("允许作弊魔导手册", "Allow the cheat-sheet Thaumonomicon", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("allow_cheat_sheet", false);
			wardedStone = builder.comment("Enable protective properties of warded blocks, doors and glass.")
				.comment("守卫方块、门和玻璃的保护特性", "Protective properties of warded blocks, doors and glass", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.define("allow_warded_stone", true);
			hardNodes = builder.comment("原作困难节点规则", "Original hard-mode node rules", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("hard_mode_nodes", true);
			// The key `wuss_mode` differs from the field name `disableWarp`. Existing files and
			// any migration must use the key.
			disableWarp = builder.comment("关闭扭曲负面效果", "Disable harmful warp effects", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("wuss_mode", false);
			taintFromFlux = builder.comment("允许咒波引发腐化生态群系", "Allow flux to create taint biomes", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("biome_taint_from_flux", true);
			golemChestInteract = builder.comment("Let golems trigger container opening and closing events.")
				.comment("傀儡访问容器时触发开启和关闭事件", "Let golems trigger container opening and closing events", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.define("golem_chest_interact", true);
			// Here 0 is inside the range and disables spreading. Otherwise N means one attempt per
			// N block updates, for example 200.
			taintSpreadRate = builder.comment("One spreading attempt in N block updates; zero disables spreading.")
				.comment("每N次方块更新尝试腐化蔓延；0禁止", "Attempt taint spreading once per N block updates; 0 disables", "初始值 / Default: 200; 范围 / Range: 0..2147483647", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.defineInRange("biome_taint_spread", 200, 0, Integer.MAX_VALUE);
			golemDelay = integer(builder, "golem_delay", 5, "Task check interval in ticks; effective minimum is 1.");
			golemIgnoreDelay = integer(builder, "golem_ignore_delay", 10000, "Failed destination timeout in milliseconds; effective minimum is 1000.");
			// Each element must be a String for which `ResourceLocation.m_135820_` returns
			// non-null. The `instanceof String id` pattern rejects non-string elements before that
			// call runs. The default is a one-element list and an empty list is allowed.
			portableHoleBlacklist = builder.comment("携带式洞穴不能穿透的方块 ID 列表；初始 [minecraft:iron_door]，允许空列表；重启世界。",
					"Namespaced block IDs through which the portable hole cannot pass; default [minecraft:iron_door], empty is allowed; restart the world.")
				.defineListAllowEmpty(List.of("portablehole_blacklist"),
					() -> List.of("minecraft:iron_door"),
					value -> value instanceof String id && ResourceLocation.m_135820_(id) != null);
			builder.pop();
			builder.push("runic_shielding");
			// The floors for these three values live in `shieldRechargeMilliseconds`,
			// `shieldWaitTicks` and `shieldCostCentiVis`, not in the spec.
			shieldRecharge = integer(builder, "runic_recharge_speed", 2000, "Milliseconds between recharge ticks; effective minimum is 500.");
			shieldWait = integer(builder, "runic_recharge_delay", 80, "Ticks after a shield breaks before recharge; effective minimum is 0.");
			shieldCost = integer(builder, "runic_cost", 50, "Centi-vis of both aer and terra per shield point; effective minimum is 0.");
			builder.pop();
		}

		/**
		 * Reads the live config value on every call, so no result is cached across reloads.
		 */
		public boolean generates(WorldFeature feature) { return generation.get(feature).get(); }

		/**
		 * Parses the multiplier list at most once per list instance. With the default list,
		 * repeated calls rebuild nothing until the config hands back a new list object. An equal
		 * list under a new instance still triggers one rebuild.
		 */
		public double nodeMultiplier(ResourceLocation dimension) {
			List<? extends String> entries = nodeDimensionMultipliers.get();
			// Copying the volatile field into a local means the identity check and the lookup
			// below use the same snapshot. Otherwise another thread could replace the field
			// between the two reads.
			NodeRulesSnapshot snapshot = nodeRulesSnapshot;
			// Compares by reference, not contents, which keeps the check cheap on every call. Two
			// threads may rebuild at the same time; each stores a complete snapshot and the last
			// write stays.
			if (snapshot == null || snapshot.source() != entries) {
				snapshot = new NodeRulesSnapshot(entries,
						new NodeDimensionRules(entries));
				nodeRulesSnapshot = snapshot;
			}
			// The key is the dimension's string form, `namespace:path`, matching the
			// `namespace:dimension=multiplier` entries described for the list.
			return snapshot.rules().multiplier(dimension.toString());
		}
		public boolean regenerates(WorldFeature feature) { return regeneration.get(feature).get(); }
		public boolean spawns(SpawnKind kind) { return spawning.get(kind).get(); }
		/**
		 * Each accessor raises its raw value to a floor with `Math.max`. For example,
		 * special_node_rarity 1 returns 3, golem_delay -5 returns 1 and runic_recharge_speed 100
		 * returns 500. These floors are needed because `integer` stores any int.
		 */
		public int specialNodeRarity() { return Math.max(3, specialNodeRarity.get()); }
		public int golemDelayTicks() { return Math.max(1, golemDelay.get()); }
		public int golemIgnoreMilliseconds() { return Math.max(1000, golemIgnoreDelay.get()); }
		public int shieldRechargeMilliseconds() { return Math.max(500, shieldRecharge.get()); }
		public int shieldWaitTicks() { return Math.max(0, shieldWait.get()); }
		public int shieldCostCentiVis() { return Math.max(0, shieldCost.get()); }

	}

	public static class Client {
		public final BooleanValue colorBlind, shaders, crookedLabels, wandDialBottom, displayAspects, blueMagicalForest, glowingTaint;
		public final Option smallBookFont;
		public final RevivalConfig revival;
		public final Option aspectIconTooltips, researchTableShortcuts, researchTableAutoConnect, maximumResearchBrowser;
		public final EnumValue<SearchStrategy> researchTableSearchStrategy;
		public final IntValue researchTableColumn;
		public final EnumValue<ResearchObfuscation> researchObfuscation;
		public final IntValue researchObfuscationDistance;
		public final IntValue notificationDelay, notificationMax;
		private final IntValue golemLinkQuality;

		/**
		 * Builds the client revival settings first, since the `feature` calls below register
		 * through it. The profile supplier reads `TCConfig.SERVER` only when it is called, and the
		 * static initializer assigns `SERVER` before this constructor runs.
		 */
		private Client(Builder builder) {
			revival = new RevivalConfig(
				builder, () -> TCConfig.SERVER.revival.profile());
			// Each `feature` call takes a dotted name, Chinese and English text, and a `Defaults`.
			// The four booleans are passed straight to `RevivalConfig`; this class gives them no
			// meaning of its own.
			maximumResearchBrowser = revival.feature(
				"book.maximum_research_browser",
				"最大化手册视图；游戏内尺寸按钮保存显式偏好。",
				"Maximize the book; the in-game size button saves an explicit preference.",
				new Defaults(false, false, false, false));
			aspectIconTooltips = revival.feature("tooltips.aspect_icons",
				"以图标显示要素提示；Shift 切回原有文字。",
				"Aspect icon tooltips; Shift restores the original text.",
				Defaults.BENEFIT);
			smallBookFont = revival.feature("book.small_font",
				"使用原有半尺寸研究副标题；关闭为清晰的大字体。",
				"Use original half-size research subtitles; disabling improves readability with larger text.",
				new Defaults(false, false, true, true));
			// The same `Defaults` instance is shared by both research-table features below, so
			// changing it changes both.
			Defaults localPreference =
				new Defaults(true, true, true, true);
			researchTableShortcuts = revival.feature("research_table.shortcuts",
				"允许基础快捷操作；仍受服务端对应功能配置控制。",
				"Allow basic shortcuts; the corresponding server feature must also be enabled.",
				localPreference);
			researchTableAutoConnect = revival.feature("research_table.auto_connect",
				"允许自动连线；仍受服务端功能及研究门槛控制。",
				"Allow auto-connect; server feature and research requirements still apply.",
				localPreference);
			researchObfuscation = builder.comment(
				"研究标题混淆：DEFAULT 在 Everything/Easiest 为 NEVER，在 Hardest/Vanilla 为 ALWAYS；DISTANCE 使用距离阈值。",
				"Title obfuscation: DEFAULT is NEVER in Everything/Easiest, ALWAYS in Hardest/Vanilla; DISTANCE uses the threshold.",
				"初始 DEFAULT；可选 DEFAULT/NEVER/DISTANCE/ALWAYS；重开界面生效 / Default DEFAULT; allowed DEFAULT/NEVER/DISTANCE/ALWAYS; reopen the screen.")
				.defineEnum("revival_features.book.research_obfuscation",
					ResearchObfuscation.DEFAULT);
			// Every define up to the next `pop` lands in the visuals table.
			builder.push("visuals");
			researchObfuscationDistance = builder.comment("Research grid distance to the closest available research in the same category.")
				.comment(
				"到同分类最近可解锁研究的网格距离；仅DISTANCE模式使用",
				"Grid distance to the nearest available research in the category; only used by DISTANCE",
				"初始值 / Default: 4; 范围 / Range: 0..1000",
				"修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.defineInRange("research_obfuscation_distance", 4, 0, 1000);
			colorBlind = builder.comment("原作色盲辅助显示", "Original color-blind assistance", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("color_blind", false);
			shaders = builder.comment("启用神秘时代着色效果", "Enable Thaumcraft shader effects", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("shaders", true);
			crookedLabels = builder.comment("允许标签略微倾斜", "Allow crooked labels", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("crooked", true);
			wandDialBottom = builder.comment("魔杖仪表显示在屏幕下方", "Display the wand dial at the bottom", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("wand_dial_bottom", false);
			displayAspects = builder.comment("Show aspects normally and hide them while holding Shift.")
				.comment("平时显示要素，按住Shift时隐藏", "Show aspects normally and hide them while holding Shift", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.define("display_aspects", false);
			blueMagicalForest = builder.comment("魔法森林使用蓝色色调", "Use blue Magical Forest colors", "初始值 / Default: " + false + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("blue_magical_forest", false);
			glowingTaint = builder.comment("启用腐化发光效果", "Enable glowing taint effects", "初始值 / Default: " + true + "; 可选 / Allowed: true, false", "修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.").define("glowing_taint", true);
			notificationDelay = integer(builder, "notification_delay", 5000, "Notification scrolling timing, in milliseconds.");
			notificationMax = integer(builder, "notification_max", 15, "Maximum simultaneous notifications.");
			// Kept private because values below 4 must be read as 0 through `golemLinkQuality()`.
			golemLinkQuality = integer(builder, "golem_link_quality", 16, "Values below 4 disable marker connection effects.");
			builder.pop();
			// Defined after the visuals `pop`, so its dotted path resolves from the root to
			// revival_features.research_table. The migration map converts the old integer
			// `research_table.search_strategy` into this enum.
			researchTableSearchStrategy = builder.comment(
				"要素搜索策略：DEFAULT 在 Everything/Easiest 搜索原名和译名，在 Hardest/Vanilla 仅原名；仍需对应搜索权限。初始 DEFAULT。",
				"Aspect search: DEFAULT searches both names in Everything/Easiest and original names in Hardest/Vanilla. Search permission is still required. Initial: DEFAULT.",
				"ORIGINAL 原名；TRANSLATED 译名；BOTH 两者 / ORIGINAL, TRANSLATED or BOTH; reopen the table after editing / 修改后重开研究台。")
				.defineEnum("revival_features.research_table.search_strategy",
					SearchStrategy.DEFAULT);
			builder.push("research_table");
			// Stored from 0 upward with no upper limit tied to the list size. Keeping the value in
			// bounds is left to the screen.
			researchTableColumn = builder.comment(
				"保存未过滤要素列表的操作列，界面自动校正越界值",
				"Remember the active column in the unfiltered aspect list; the screen clamps out-of-range values",
				"初始值 / Default: 0; 范围 / Range: 0..2147483647",
				"修改后重启世界/服务器；客户端项重开界面 / Restart world/server; reopen the screen for client settings.")
				.defineInRange("unfiltered_column", 0, 0, Integer.MAX_VALUE);
			builder.pop();
		}

		/**
		 * Returns 0 for original names, 1 for translated and 2 for both. An explicit choice maps
		 * by `ordinal() - 1`, so TRANSLATED (ordinal 2) gives 1. DEFAULT falls through to the
		 * server profile: HARDEST or VANILLA gives 0 and every other profile gives 2.
		 */
		public int searchStrategy() {
			SearchStrategy selected = researchTableSearchStrategy.get();
			if (selected != SearchStrategy.DEFAULT)
				return selected.ordinal() - 1;
			return switch (TCConfig.SERVER.revival.profile()) {
				case HARDEST, VANILLA -> 0;
				default -> 2;
			};
		}

		/**
		 * An explicit setting, including DISTANCE, is returned as is. DEFAULT becomes ALWAYS for
		 * HARDEST or VANILLA and NEVER otherwise. The profile is read on each call, so a profile
		 * change applies the next time this is asked.
		 */
		public ResearchObfuscation obfuscation() {
			ResearchObfuscation value = researchObfuscation.get();
			if (value != ResearchObfuscation.DEFAULT)
				return value;
			return switch (TCConfig.SERVER.revival.profile()) {
				case HARDEST, VANILLA -> ResearchObfuscation.ALWAYS;
				default -> ResearchObfuscation.NEVER;
			};
		}
		/**
		 * Maps anything below 4 to 0 and returns larger values unchanged. For example, 3 gives 0,
		 * 4 gives 4 and 16 gives 16.
		 */
		public int golemLinkQuality() { return golemLinkQuality.get() < 4 ? 0 : golemLinkQuality.get(); }

	}

	/**
	 * Defines an int option with a Chinese line chosen by key name, then the English `description`
	 * and the default. The range is Integer.MIN_VALUE..Integer.MAX_VALUE, so any limits must come
	 * from the accessor that reads the value. A name without a case throws
	 * `IllegalArgumentException` while a spec is being built. That happens inside the static
	 * initializer, so each new option using this helper needs a matching case.
	 */
	private static IntValue integer(Builder builder, String name, int defaultValue, String description) {
		String zh = switch (name) {
			case "special_node_rarity" -> "特殊节点稀有度，每N个节点一个，生效最小值3";
			case "aspect_total_cap" -> "研究点软阈值，超过后扫描收益下降，并非存储上限";
			case "golem_delay" -> "傀儡任务检查间隔，单位tick，生效最小值1";
			case "golem_ignore_delay" -> "傀儡忽略失败目标的毫秒数，生效最小值1000";
			case "runic_recharge_speed" -> "符文护盾补充间隔毫秒数，生效最小值500";
			case "runic_recharge_delay" -> "护盾破裂后的补充等待tick数，生效最小值0";
			case "runic_cost" -> "每点护盾消耗的风与地魔力百分之一单位，生效最小值0";
			case "notification_delay" -> "通知滚动间隔毫秒数";
			case "notification_max" -> "同时显示的通知数量上限";
			case "golem_link_quality" -> "傀儡连接标记质量；小于4关闭连接效果";
			default -> throw new IllegalArgumentException("Missing configuration translation: " + name);
		};
		return builder.comment(zh, description, "初始值 / Initial: " + defaultValue + "; 整数范围见下方 / Integer range below.")
			.defineInRange(name, defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Holding the source list and its parsed rules in one record lets a single volatile write
	 * replace both together. Readers therefore never pair a list with rules parsed from a
	 * different list.
	 */
	private record NodeRulesSnapshot(List<? extends String> source, NodeDimensionRules rules) {}

	public static final Server SERVER;
	public static final Client CLIENT;
	public static final ForgeConfigSpec SERVER_SPEC;
	public static final ForgeConfigSpec CLIENT_SPEC;
	static {
		// `configure` runs the constructor against a fresh builder and returns the object with the
		// finished spec. `bind` can only be called after that, because the spec does not exist
		// until `configure` returns.
		Pair<Server, ForgeConfigSpec> server = new ForgeConfigSpec.Builder().configure(Server::new);
		SERVER = server.getLeft(); SERVER_SPEC = server.getRight();
		SERVER.revival.bind(SERVER_SPEC);
		// The client is built only after `SERVER` is assigned, because `Client` resolves DEFAULT
		// choices through `SERVER.revival.profile()`.
		Pair<Client, ForgeConfigSpec> client = new ForgeConfigSpec.Builder().configure(Client::new);
		CLIENT = client.getLeft(); CLIENT_SPEC = client.getRight();
		CLIENT.revival.bind(CLIENT_SPEC);
	}

	/**
	 * A private constructor, so the class is used only through its static fields and `register`.
	 */
	private TCConfig() { }
	public static void register(ModLoadingContext context) {
		// Declares old top-level server keys, each redirected to the current path of the matching
		// revival option, before the spec is registered.
		MigratingConfigSpec serverMigration = new MigratingConfigSpec(
				SERVER_SPEC).booleanOption("ordered_infusion",
				SERVER.orderedInfusion.path())
			.booleanOption("enhanced_infusion_enchanting",
				SERVER.enhancedInfusionEnchanting.path())
			.booleanOption("randomized_research_notes",
				SERVER.randomizedResearchNotes.path());
		// Calls `booleanOption` once for each of the eleven grouped options, all with the same
		// legacy key `branch_features`. One old boolean therefore feeds every one of those paths.
		for (RevivalConfig.Option option : SERVER.branchFeatures.options()) {
			serverMigration.booleanOption("branch_features",
				option.path());
		}
		// Registers the migrating wrapper, not the raw spec, under the server config type with the
		// file name thaumcraft-server.toml.
		context.registerConfig(ModConfig.Type.SERVER, serverMigration,
			"thaumcraft-server.toml");
		MigratingConfigSpec clientMigration = new MigratingConfigSpec(
				CLIENT_SPEC)
			.booleanOption("visuals.maximum_research_browser",
				CLIENT.maximumResearchBrowser.path())
			.booleanOption("visuals.aspect_icon_tooltips",
				CLIENT.aspectIconTooltips.path())
			.booleanOption("research_table.shortcuts",
				CLIENT.researchTableShortcuts.path())
			.booleanOption("research_table.auto_connect",
				CLIENT.researchTableAutoConnect.path())
			.booleanOption("visuals.small_book_font",
				CLIENT.smallBookFont.path())
			.map("research_table.search_strategy",
				"revival_features.research_table.search_strategy",
				value -> switch (value instanceof Number number
					? number.intValue() : -1) {
					case 0 -> SearchStrategy.ORIGINAL.name();
					case 1 -> SearchStrategy.TRANSLATED.name();
					case 2 -> SearchStrategy.BOTH.name();
					default -> SearchStrategy.DEFAULT.name();
				})
			.move("visuals.research_obfuscation",
				"revival_features.book.research_obfuscation");
		// Registers the client wrapper under the client config type with the file name
		// thaumcraft-client.toml.
		context.registerConfig(ModConfig.Type.CLIENT, clientMigration,
			"thaumcraft-client.toml");
	}

}
