/*
 * Defines per-feature options in a Forge config builder under revival_features, each stored as a
 * FeatureSetting. An option's value is its explicit TRUE or FALSE; for DEFAULT, it is the Defaults
 * column of the current profile. The profile comes from this instance's global value, or from the
 * core supplier when the value is FOLLOW_CORE or when no global was defined. Until bind receives a
 * loaded spec, every read uses the declared defaults instead of stored values.
 */
package thaumcraft.api.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

public class RevivalConfig {
    private final ForgeConfigSpec.Builder builder;
    private final Supplier<RevivalProfile> core;

    /** Whether an option is enabled under each profile. */
    public record Defaults(boolean everything, boolean easiest, boolean hardest, boolean vanilla) {
        public static final Defaults BENEFIT = new Defaults(true, true, false, false);
        public static final Defaults CHALLENGE = new Defaults(true, false, true, false);
        public static final Defaults CONVENIENCE = new Defaults(true, true, true, false);
        public static final Defaults RESEARCH = new Defaults(true, false, true, false);
        /**
         * FOLLOW_CORE reads the everything column. profile() normally resolves FOLLOW_CORE before
         * this is reached.
         */
        public boolean in(RevivalProfile profile) { return switch (profile) {
            case EVERYTHING, FOLLOW_CORE -> everything;
            case EASIEST -> easiest;
            case HARDEST -> hardest;
            case VANILLA -> vanilla;
        }; }
        public String mapping() {
            return "Everything=%s, Easiest=%s, Hardest=%s, Vanilla=%s".formatted(everything, easiest, hardest, vanilla);
        }
    }

    private final Map<String, Option> options = new LinkedHashMap<>();
    private ForgeConfigSpec spec;
    public final ForgeConfigSpec.EnumValue<RevivalProfile> global;

    /** Defines the global profile; addons may follow core, core itself may not. */
    public RevivalConfig(ForgeConfigSpec.Builder builder, boolean addon, Supplier<RevivalProfile> core) {
        this.builder = builder;
        this.core = core;
        // Addons may choose FOLLOW_CORE and default to it. Core cannot, because for core itself
        // resolve would just fall back to EVERYTHING.
        List<RevivalProfile> allowed = addon
                ? List.of(RevivalProfile.values())
                : List.of(RevivalProfile.EVERYTHING, RevivalProfile.VANILLA, RevivalProfile.EASIEST, RevivalProfile.HARDEST);
        global = builder.comment(
                "重制版新增功能默认策略；不改变原版玩法配置、要素兼容或必要现代适配。逐项 TRUE/FALSE 优先于全局。",
                "Everything 完整设计；Vanilla 关闭新增玩法；Easiest 偏向便利；Hardest 偏向挑战。附属 FOLLOW_CORE 跟随本体。",
                "Profile for additions only; legacy gameplay, aspect compatibility and necessary modern adaptations are unaffected.",
                "Everything: full design; Vanilla: no additions; Easiest: benefits; Hardest: challenges. Addons default to FOLLOW_CORE.",
                "Explicit per-feature TRUE/FALSE overrides this profile. Restart the world/server after editing / 修改后重启世界或服务器。")
                .worldRestart().defineEnum("revival_features.global", addon ? RevivalProfile.FOLLOW_CORE : RevivalProfile.EVERYTHING, allowed);
    }

    /** Registry without its own global profile; it uses core's profile. */
    public RevivalConfig(ForgeConfigSpec.Builder builder, Supplier<RevivalProfile> core) {
        this.builder = builder;
        this.core = core;
        // With no global value, profile() always defers to core.
        this.global = null;
    }

    public void bind(ForgeConfigSpec spec) { this.spec = Objects.requireNonNull(spec); }

    /**
     * Returns false before bind, and whenever the bound spec has not been loaded yet.
     */
    public boolean loaded() { return spec != null && spec.isLoaded(); }

    public RevivalProfile profile() {
        // Example: if core reports FOLLOW_CORE, the result is EVERYTHING.
        if (global == null) return core.get().resolve(RevivalProfile.EVERYTHING);
        RevivalProfile value = loaded() ? global.get() : global.getDefault();
        // Examples: FOLLOW_CORE with core at HARDEST gives HARDEST; FOLLOW_CORE with core at
        // FOLLOW_CORE gives EVERYTHING; EASIEST stays EASIEST.
        return value.resolve(value == RevivalProfile.FOLLOW_CORE ? core.get() : value);
    }

    public Option feature(String path, String zh, String en, Defaults defaults) {
        // The check runs before the builder is called, so a duplicate path is never defined in the
        // spec.
        if (options.containsKey(path)) throw new IllegalArgumentException("Duplicate revival feature " + path);
        var value = builder.comment(zh, en,
                "初始 DEFAULT；DEFAULT 跟随本模块全局模式；TRUE 启用；FALSE 关闭。必要依赖仍须满足。",
                "Initial DEFAULT; DEFAULT follows this module's profile; TRUE enables; FALSE disables. Required dependencies still apply.",
                "默认映射 / DEFAULT mapping: " + defaults.mapping(),
                "修改后重启世界或服务器 / Restart the world/server after editing.")
                .worldRestart().defineEnum("revival_features." + path, FeatureSetting.DEFAULT);
        var option = new Option(path, value, defaults);
        // LinkedHashMap keeps options in declaration order for options().
        options.put(path, option);
        return option;
    }

    public Map<String, Option> options() { return Collections.unmodifiableMap(options); }

    public Option option(String key) {
        Option option = options.get(key);
        if (option == null) throw new IllegalArgumentException("Unknown revival feature " + key);
        return option;
    }

    /**
     * Not a static class: each Option reads loaded() and profile() from the RevivalConfig that
     * created it.
     */
    public class Option implements BooleanSupplier, Supplier<Boolean> {
        private final String key;
        public final ForgeConfigSpec.EnumValue<FeatureSetting> setting;
        public final Defaults defaults;
        protected Option(String key, ForgeConfigSpec.EnumValue<FeatureSetting> setting, Defaults defaults) {
            this.key = key; this.setting = setting; this.defaults = defaults;
        }
        public String key() { return key; }
        public String path() { return "revival_features." + key; }
        public FeatureSetting configured() { return loaded() ? setting.get() : setting.getDefault(); }
        /**
         * Example: DEFAULT under HARDEST with CHALLENGE gives true, DEFAULT under VANILLA gives
         * false for every Defaults constant, and TRUE is always true.
         */
        public boolean getAsBoolean() { return configured().resolve(defaults.in(profile())); }
        public Boolean get() { return getAsBoolean(); }
        /**
         * Booleans map only to TRUE or FALSE, never back to DEFAULT. To restore inheritance, use
         * the other overload.
         */
        public void set(boolean value) { setting.set(value ? FeatureSetting.TRUE : FeatureSetting.FALSE); }
        public void set(FeatureSetting value) { setting.set(value); }
    }

    /** Boolean view over several options; true if any of them is enabled. */
    public static class LegacyGroup implements BooleanSupplier {
        private final List<Option> options;
        public LegacyGroup(Option... options) { this.options = List.of(options); }
        /**
         * An empty group reports false. set writes the same explicit value to every member.
         */
        public Boolean get() { return options.stream().anyMatch(Option::getAsBoolean); }
        public boolean getAsBoolean() { return get(); }
        public void set(boolean value) { options.forEach(option -> option.set(value)); }
        public List<Option> options() { return options; }
    }
}
