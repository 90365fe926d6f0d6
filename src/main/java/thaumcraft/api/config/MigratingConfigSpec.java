/*
 * Migrates loaded config data so that the wrapped ForgeConfigSpec checks and corrects only the new
 * layout. migrate works in a fixed order: it imports a previous file into empty data, then fills
 * marker-gated defaults, then copies each renamed key through its transform, and finally removes
 * every old key. The builder methods only record these steps and return this. acceptConfig and
 * correct run migrate before the delegate, and isCorrect reports false while any step still
 * applies.
 */
package thaumcraft.api.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.utils.UnmodifiableConfigWrapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigFileTypeHandler;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Migrates config data before delegating validation and sync to a ForgeConfigSpec.
 * An empty config may be seeded once from an explicitly given previous file.
 */
public class MigratingConfigSpec extends UnmodifiableConfigWrapper<UnmodifiableConfig> implements IConfigSpec<MigratingConfigSpec> {
    private final ForgeConfigSpec delegate;
    private record Rule(String source, String target, Function<Object, Object> transform) {}
    private record ExistingDefault(String target, Object value, String marker) {}
    private final List<Rule> rules = new ArrayList<>();
    private final List<ExistingDefault> existingDefaults = new ArrayList<>();
    private Supplier<Path> previousFile;
    /**
     * The wrapped view is the delegate's own spec, so reads through this object see the delegate's
     * definitions.
     */
    public MigratingConfigSpec(ForgeConfigSpec delegate) { super(delegate.getSpec()); this.delegate = delegate; }
    /**
     * The path is resolved in the config directory only when the supplier is called during a
     * migration check, not at this point.
     */
    public MigratingConfigSpec fromCommon(String fileName) { return fromFile(() -> FMLPaths.CONFIGDIR.get().resolve(fileName)); }
    public MigratingConfigSpec fromFile(Supplier<Path> file) { previousFile = file; return this; }

    /**
     * Sets a missing option to the given value when the marker key exists.
     * A previously saved {@code target} is never overwritten.
     */
    public MigratingConfigSpec existingDefault(String target, Object defaultValue, String sentinel) {
        existingDefaults.add(new ExistingDefault(target, defaultValue, sentinel));
        return this;
    }

    private boolean missingExistingDefault(CommentedConfig data, ExistingDefault rule) {
        // Fires only when target is absent and the marker key is present, so a saved target is
        // never replaced.
        return !data.contains(rule.target) && data.contains(rule.marker);
    }

    private boolean needsImport(CommentedConfig data) {
        // Imports only into completely empty data, and only when a previous file is set and is an
        // existing regular file.
        return data != null && data.isEmpty() && previousFile != null && Files.isRegularFile(previousFile.get());
    }

    public MigratingConfigSpec move(String source, String target) { return map(source, target, Function.identity()); }
    public MigratingConfigSpec booleanOption(String source, String target) {
        // Turns booleans and any-case "true" or "false" strings into "TRUE" or "FALSE", the
        // constant names of FeatureSetting. Anything else, such as "yes" or 1, passes through
        // unchanged.
        return map(source, target, value -> value instanceof Boolean b ? b ? "TRUE" : "FALSE"
                : (value instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
                ? s.toUpperCase(Locale.ROOT) : value));
    }
    public MigratingConfigSpec map(String source, String target, Function<Object, Object> transform) {
        // If source equalled target, the value would be copied onto itself and then deleted by the
        // removal pass.
        if (source.equals(target)) throw new IllegalArgumentException("Migration source equals target");
        rules.add(new Rule(source, target, transform));
        return this;
    }
    public boolean needsMigration(CommentedConfig data) {
        return data != null && (needsImport(data)
                || rules.stream().anyMatch(r -> data.contains(r.source))
                || existingDefaults.stream().anyMatch(r -> missingExistingDefault(data, r)));
    }

    public int migrate(CommentedConfig data) {
        if (!needsMigration(data)) return 0;
        // Non-empty file-backed data is backed up before anything changes. Empty data is not
        // backed up.
        if (data instanceof CommentedFileConfig file && !data.isEmpty()) ConfigFileTypeHandler.backUpConfig(file);
        int changed = 0;
        if (needsImport(data)) {
            try (CommentedFileConfig previous = CommentedFileConfig.builder(previousFile.get()).build()) {
                previous.load();
                // The whole import counts as a single change, however many keys it brings in.
                data.putAll(previous);
                changed++;
            }
        }
        for (ExistingDefault rule : existingDefaults)
            if (missingExistingDefault(data, rule)) { data.set(rule.target, rule.value); changed++; }
        for (Rule rule : rules)
            if (data.contains(rule.source) && !data.contains(rule.target)) { data.set(rule.target, rule.transform.apply(data.get(rule.source))); changed++; }
        for (Rule rule : rules) if (data.contains(rule.source)) { data.remove(rule.source); changed++; }
        // Counts every set and every removal. For example, one moved key counts as 2.
        return changed;
    }

    public void acceptConfig(CommentedConfig data) { migrate(data); delegate.acceptConfig(data); }
    public boolean isCorrecting() { return delegate.isCorrecting(); }
    /**
     * Data that still needs migration is reported as incorrect, even if the delegate would accept
     * it.
     */
    public boolean isCorrect(CommentedConfig data) { return !needsMigration(data) && delegate.isCorrect(data); }
    /**
     * The result is the sum of migration changes and the delegate's corrections.
     */
    public int correct(CommentedConfig data) { return migrate(data) + delegate.correct(data); }
    public void afterReload() { delegate.afterReload(); }
}
