// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: only what this mod calls, with plain bodies.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.utils.UnmodifiableConfigWrapper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraftforge.fml.config.IConfigSpec;
import org.apache.commons.lang3.tuple.Pair;

// A config schema over night-config: a tree of ValueSpecs, the ConfigValues handed out by the Builder, and the loaded data.
public class ForgeConfigSpec extends UnmodifiableConfigWrapper<UnmodifiableConfig> implements IConfigSpec<ForgeConfigSpec> {
    private final Map<List<String>, String> levelComments;
    private final UnmodifiableConfig values;
    private final List<ConfigValue<?>> allValues;
    private Config childConfig;
    private boolean isCorrecting;

    private ForgeConfigSpec(UnmodifiableConfig storage, UnmodifiableConfig values, Map<List<String>, String> levelComments, List<ConfigValue<?>> allValues) {
        super(storage);
        this.values = values; this.levelComments = levelComments; this.allValues = allValues;
    }

    public UnmodifiableConfig getSpec() { return config; }
    public UnmodifiableConfig getValues() { return values; }
    public boolean isLoaded() { return childConfig != null; }

    /**
     * Forge checks the new config here and, if it is not correct, corrects it and saves it when it
     * is a FileConfig before clearing caches; this stub only stores it and clears caches.
     */
    public void setConfig(CommentedConfig config) { this.childConfig = config; afterReload(); }
    @Override public void acceptConfig(CommentedConfig data) { setConfig(data); }
    @Override public boolean isCorrecting() { return isCorrecting; }
    @Override public boolean isCorrect(CommentedConfig config) { return correct(this.config, config, new ArrayList<>(), true) == 0; }
    @Override public int correct(CommentedConfig config) {
        isCorrecting = true;
        try { return correct(this.config, config, new ArrayList<>(), false); } finally { isCorrecting = false; }
    }
    @Override public void afterReload() { allValues.forEach(ConfigValue::clearCache); }
    /**
     * Forge throws when no config has been set yet; this stub then does nothing.
     */
    public void save() { if (childConfig instanceof FileConfig f) f.save(); }

    private int correct(UnmodifiableConfig spec, CommentedConfig config, List<String> parentPath, boolean dryRun) {
        int count = 0;
        Map<String, Object> specMap = spec.valueMap();
        Map<String, Object> configMap = config.valueMap();
        for (Map.Entry<String, Object> specEntry : specMap.entrySet()) {
            String key = specEntry.getKey();
            Object specValue = specEntry.getValue();
            Object configValue = configMap.get(key);
            List<String> path = new ArrayList<>(parentPath); path.add(key);
            if (specValue instanceof UnmodifiableConfig sub) {
                if (configValue instanceof CommentedConfig child) count += correct(sub, child, path, dryRun);
                else {
                    count++;
                    if (dryRun) continue;
                    CommentedConfig child = config.createSubConfig();
                    configMap.put(key, child);
                    // Forge adds the corrections made inside the new section to the returned
                    // count; this stub counts the whole missing section as one.
                    correct(sub, child, path, false);
                }
                String comment = levelComments.get(path);
                if (comment != null && !Objects.equals(comment, config.getComment(key))) { count++; if (!dryRun) config.setComment(key, comment); }
            } else {
                ValueSpec valueSpec = (ValueSpec) specValue;
                if (!valueSpec.test(configValue)) {
                    count++;
                    if (dryRun) continue;
                    configMap.put(key, valueSpec.correct(configValue));
                }
                String comment = valueSpec.getComment();
                // Forge compares these comments ignoring differences in line endings, so a comment
                // saved with other newlines is not counted there; this stub counts it as a
                // correction.
                if (comment != null && !Objects.equals(comment, config.getComment(key))) { count++; if (!dryRun) config.setComment(key, comment); }
            }
        }
        for (String key : new ArrayList<>(configMap.keySet())) {
            if (!specMap.containsKey(key)) { count++; if (!dryRun) { configMap.remove(key); config.removeComment(key); } }
        }
        return count;
    }

    static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }

    public static class Builder {
        private final Config storage = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final Config valueStorage = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final Map<List<String>, String> levelComments = new HashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        private String langKey;
        private boolean worldRestart;
        private final List<ForgeConfigSpec> built = new ArrayList<>();

        public Builder() {}

        private <T> ValueSpec spec(Supplier<?> def, Predicate<Object> validator, Class<?> clazz, Range<?> range) {
            ValueSpec s = new ValueSpec(def, validator, comment.isEmpty() ? null : String.join("\n", comment), langKey, worldRestart, clazz, range);
            comment.clear(); langKey = null; worldRestart = false;
            return s;
        }
        private List<String> fullPath(List<String> path) { List<String> p = new ArrayList<>(currentPath); p.addAll(path); return p; }
        private <V, C extends ConfigValue<V>> C add(List<String> path, ValueSpec spec, C value) {
            if (storage.contains(value.path)) throw new IllegalArgumentException("Config path already defined: " + String.join(".", value.path));
            storage.set(value.path, spec);
            valueStorage.set(value.path, value);
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) { return define(split(path), defaultValue); }
        public <T> ConfigValue<T> define(List<String> path, T defaultValue) { return define(path, defaultValue, o -> o != null && defaultValue.getClass().isAssignableFrom(o.getClass())); }
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) { return define(split(path), defaultValue, validator); }
        public <T> ConfigValue<T> define(List<String> path, T defaultValue, Predicate<Object> validator) { Objects.requireNonNull(defaultValue, "Default value can not be null"); return define(path, () -> defaultValue, validator); }
        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) { return define(split(path), defaultSupplier, validator); }
        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) { return define(path, defaultSupplier, validator, Object.class); }
        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, Class<?> clazz) {
            List<String> full = fullPath(path);
            ValueSpec s = spec(defaultSupplier, validator, clazz, null);
            return add(full, s, new ConfigValue<>(this, full, defaultSupplier));
        }
        public BooleanValue define(String path, boolean defaultValue) { return define(split(path), defaultValue); }
        public BooleanValue define(List<String> path, boolean defaultValue) {
            List<String> full = fullPath(path);
            ValueSpec s = spec(() -> defaultValue, o -> o instanceof Boolean || (o instanceof String str && (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false"))), Boolean.class, null);
            return add(full, s, new BooleanValue(this, full, () -> defaultValue));
        }
        public <V extends Comparable<? super V>> ConfigValue<V> defineInRange(String path, V defaultValue, V min, V max, Class<V> clazz) { return defineInRange(split(path), defaultValue, min, max, clazz); }
        public <V extends Comparable<? super V>> ConfigValue<V> defineInRange(List<String> path, V defaultValue, V min, V max, Class<V> clazz) {
            // Forge also adds "Range: " and the range to the entry's comment, and throws
            // IllegalArgumentException when min is greater than max; this stub does neither.
            Range<V> range = new Range<>(clazz, min, max);
            List<String> full = fullPath(path);
            ValueSpec s = spec(() -> defaultValue, range::test, clazz, range);
            return add(full, s, new ConfigValue<>(this, full, () -> defaultValue));
        }
        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return defineInRange(split(path), defaultValue, min, max); }
        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            // As in the generic overload, this stub adds no range comment and accepts min greater
            // than max.
            Range<Integer> range = new Range<>(Integer.class, min, max);
            List<String> full = fullPath(path);
            ValueSpec s = spec(() -> defaultValue, range::test, Integer.class, range);
            return add(full, s, new IntValue(this, full, () -> defaultValue));
        }
        public LongValue defineInRange(String path, long defaultValue, long min, long max) { return defineInRange(split(path), defaultValue, min, max); }
        public LongValue defineInRange(List<String> path, long defaultValue, long min, long max) {
            Range<Long> range = new Range<>(Long.class, min, max);
            List<String> full = fullPath(path);
            ValueSpec s = spec(() -> defaultValue, range::test, Long.class, range);
            return add(full, s, new LongValue(this, full, () -> defaultValue));
        }
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return defineInRange(split(path), defaultValue, min, max); }
        public DoubleValue defineInRange(List<String> path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(Double.class, min, max);
            List<String> full = fullPath(path);
            ValueSpec s = spec(() -> defaultValue, range::test, Double.class, range);
            return add(full, s, new DoubleValue(this, full, () -> defaultValue));
        }
        public <T> ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptableValues) { return define(path, defaultValue, acceptableValues::contains); }
        public <T> ConfigValue<T> defineInList(List<String> path, T defaultValue, Collection<? extends T> acceptableValues) { return define(path, defaultValue, acceptableValues::contains); }
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) { return defineList(split(path), () -> defaultValue, elementValidator); }
        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) { return defineList(split(path), defaultSupplier, elementValidator); }
        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) { return defineList(path, () -> defaultValue, elementValidator); }
        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier, elementValidator, false);
        }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) { return defineListAllowEmpty(split(path), () -> defaultValue, elementValidator); }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) { return defineListAllowEmpty(split(path), defaultSupplier, elementValidator); }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) { return defineListAllowEmpty(path, () -> defaultValue, elementValidator); }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier, elementValidator, true);
        }
        private <T> ConfigValue<List<? extends T>> defineList(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator, boolean allowEmpty) {
            List<String> full = fullPath(path);
            Predicate<Object> validator = o -> o instanceof List<?> l && (allowEmpty || !l.isEmpty()) && l.stream().allMatch(elementValidator);
            // Forge corrects a list by dropping the elements that fail elementValidator, falling
            // back to the default only when no usable list is left; this stub replaces any failing
            // list with the whole default, so [1, "x"] for an integer validator becomes the
            // default rather than [1].
            ValueSpec s = spec(defaultSupplier, validator, List.class, null);
            return add(full, s, new ConfigValue<>(this, full, defaultSupplier));
        }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) { return defineEnum(split(path), defaultValue); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue) { return defineEnum(path, defaultValue, Arrays.asList(defaultValue.getDeclaringClass().getEnumConstants())); }
        @SafeVarargs public final <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptableValues) { return defineEnum(split(path), defaultValue, Arrays.asList(acceptableValues)); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, Collection<V> acceptableValues) { return defineEnum(split(path), defaultValue, acceptableValues); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue, Collection<V> acceptableValues) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            return defineEnum(path, defaultValue, o -> { V v = EnumValue.convert(clazz, o); return v != null && acceptableValues.contains(v); });
        }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, Predicate<Object> validator) { return defineEnum(split(path), defaultValue, validator); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue, Predicate<Object> validator) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            List<String> full = fullPath(path);
            if (comment.isEmpty()) comment("Allowed Values: " + String.join(", ", Arrays.stream(clazz.getEnumConstants()).map(Enum::name).toList()));
            else comment.add("Allowed Values: " + String.join(", ", Arrays.stream(clazz.getEnumConstants()).filter(validator).map(Enum::name).toList()));
            ValueSpec s = spec(() -> defaultValue, validator, clazz, null);
            return add(full, s, new EnumValue<>(this, full, () -> defaultValue, clazz));
        }

        public Builder comment(String comment) { if (comment != null) this.comment.add(comment); return this; }
        public Builder comment(String... comment) { for (String c : comment) if (c != null) this.comment.add(c); return this; }
        public Builder translation(String translationKey) { this.langKey = translationKey; return this; }
        public Builder worldRestart() { this.worldRestart = true; return this; }
        public Builder push(String path) { return push(split(path)); }
        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (!comment.isEmpty()) { levelComments.put(new ArrayList<>(currentPath), String.join("\n", comment)); comment.clear(); }
            // Forge keeps a pending translation key as the section's key and throws on a pending
            // worldRestart(); this stub silently drops both.
            langKey = null; worldRestart = false;
            return this;
        }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int x = 0; x < count; x++) currentPath.remove(currentPath.size() - 1);
            return this;
        }
        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) { T o = consumer.apply(this); return Pair.of(o, this.build()); }
        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Config path not fully popped: " + currentPath);
            ForgeConfigSpec ret = new ForgeConfigSpec(storage, valueStorage, Collections.unmodifiableMap(new HashMap<>(levelComments)), new ArrayList<>(values));
            values.forEach(v -> v.spec = ret);
            return ret;
        }
    }

    public static class Range<V extends Comparable<? super V>> implements Predicate<Object> {
        private final Class<? extends V> clazz; private final V min, max;
        private Range(Class<V> clazz, V min, V max) { this.clazz = clazz; this.min = min; this.max = max; }
        public Class<? extends V> getClazz() { return clazz; }
        @Override public boolean test(Object t) {
            if (!clazz.isInstance(t)) return false;
            V c = clazz.cast(t);
            return c.compareTo(min) >= 0 && c.compareTo(max) <= 0;
        }
        @SuppressWarnings("unchecked")
        public Object correct(Object value, Object def) {
            if (value instanceof Number n && Number.class.isAssignableFrom(clazz)) {
                // Forge returns the default for any value not of the range's class; this stub
                // first converts a Number, so a Long 300 for an Integer range of 0 to 100 becomes
                // 100 instead of the default.
                Object conv = clazz == Integer.class ? (Object) n.intValue() : clazz == Long.class ? (Object) n.longValue() : clazz == Double.class ? (Object) n.doubleValue() : n;
                if (clazz.isInstance(conv)) { V c = clazz.cast(conv); return c.compareTo(min) < 0 ? min : c.compareTo(max) > 0 ? max : c; }
            }
            return def;
        }
        @Override public String toString() { return "[" + min + " ~ " + max + "]"; }
    }

    public static class ValueSpec {
        private final String comment, langKey; private final Range<?> range; private final boolean worldRestart; private final Class<?> clazz;
        private final Supplier<?> supplier; private final Predicate<Object> validator;
        private ValueSpec(Supplier<?> supplier, Predicate<Object> validator, String comment, String langKey, boolean worldRestart, Class<?> clazz, Range<?> range) {
            Objects.requireNonNull(supplier, "Default supplier can not be null"); Objects.requireNonNull(validator, "Validator can not be null");
            this.comment = comment; this.langKey = langKey; this.range = range; this.worldRestart = worldRestart; this.clazz = clazz; this.supplier = supplier; this.validator = validator;
        }
        public String getComment() { return comment; }
        public String getTranslationKey() { return langKey; }
        public Class<?> getClazz() { return clazz; }
        public boolean test(Object value) { return validator.test(value); }
        public Object correct(Object value) { return range == null ? getDefault() : range.correct(value, getDefault()); }
        public Object getDefault() { return supplier.get(); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Builder parent;
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private T cachedValue;
        ForgeConfigSpec spec;
        ConfigValue(Builder parent, List<String> path, Supplier<T> defaultSupplier) { this.parent = parent; this.path = path; this.defaultSupplier = defaultSupplier; }
        public List<String> getPath() { return new ArrayList<>(path); }
        @Override public T get() {
            Objects.requireNonNull(spec, "Cannot get config value before spec is built");
            if (spec.childConfig == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            if (cachedValue == null) cachedValue = getRaw(spec.childConfig, path, defaultSupplier);
            return cachedValue;
        }
        protected T getRaw(Config config, List<String> path, Supplier<T> defaultSupplier) { T v = config.getOrElse(path, defaultSupplier); return v == null ? defaultSupplier.get() : v; }
        public T getDefault() { return defaultSupplier.get(); }
        public Builder next() { return parent; }
        public void save() { Objects.requireNonNull(spec, "Cannot save config value before spec is built"); spec.save(); }
        public void set(T value) {
            Objects.requireNonNull(spec, "Cannot set config value before spec is built");
            if (spec.childConfig == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.childConfig.set(path, value);
            cachedValue = value;
        }
        public void clearCache() { cachedValue = null; }
    }
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, List<String> path, Supplier<Boolean> defaultSupplier) { super(parent, path, defaultSupplier); }
        @Override protected Boolean getRaw(Config config, List<String> path, Supplier<Boolean> defaultSupplier) {
            Object v = config.get(path);
            if (v instanceof Boolean b) return b;
            if (v instanceof String s) return Boolean.parseBoolean(s);
            return defaultSupplier.get();
        }
    }
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier) { super(parent, path, defaultSupplier); }
        @Override protected Integer getRaw(Config config, List<String> path, Supplier<Integer> defaultSupplier) { Object v = config.get(path); return v instanceof Number n ? n.intValue() : defaultSupplier.get(); }
    }
    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder parent, List<String> path, Supplier<Long> defaultSupplier) { super(parent, path, defaultSupplier); }
        @Override protected Long getRaw(Config config, List<String> path, Supplier<Long> defaultSupplier) { Object v = config.get(path); return v instanceof Number n ? n.longValue() : defaultSupplier.get(); }
    }
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder parent, List<String> path, Supplier<Double> defaultSupplier) { super(parent, path, defaultSupplier); }
        @Override protected Double getRaw(Config config, List<String> path, Supplier<Double> defaultSupplier) { Object v = config.get(path); return v instanceof Number n ? n.doubleValue() : defaultSupplier.get(); }
    }
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;
        EnumValue(Builder parent, List<String> path, Supplier<T> defaultSupplier, Class<T> clazz) { super(parent, path, defaultSupplier); this.clazz = clazz; }
        static <T extends Enum<T>> T convert(Class<T> clazz, Object value) {
            if (clazz.isInstance(value)) return clazz.cast(value);
            if (value instanceof String s) for (T c : clazz.getEnumConstants()) if (c.name().equalsIgnoreCase(s)) return c;
            // Forge's default name lookup, ignoring case, does not take numbers; this stub also
            // maps a number to the constant at that ordinal, so 1 gives the second constant.
            if (value instanceof Number n) { T[] all = clazz.getEnumConstants(); int i = n.intValue(); if (i >= 0 && i < all.length) return all[i]; }
            return null;
        }
        @Override protected T getRaw(Config config, List<String> path, Supplier<T> defaultSupplier) { T v = convert(clazz, config.get(path)); return v == null ? defaultSupplier.get() : v; }
        @Override public void set(T value) { super.set(value); }
    }
}
