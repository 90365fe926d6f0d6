/*
 * Holds one golem's build and derives its combat, carrying, range and speed stats from it. The
 * build is a legacy material or an id-based custom material, an optional core or custom task,
 * upgrade slots, decoration letters, eight toggle flags and per-key addon data. Every stat reads
 * properties(), which prefers the custom material when its id resolves and otherwise falls back to
 * the legacy material, so stats follow extension() or loadExtension() at once. save() writes the
 * extension keys and then the legacy keys. load() builds from the legacy material and advanced
 * flag, applies the extension, which may widen the upgrade array, and only then copies the stored
 * upgrades in.
 */
package vellenix.content;

import java.util.Arrays;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.golems.GolemApi;

public class GolemConfiguration {
    private GolemMaterial material;
    private CompoundTag addonData = new CompoundTag();
    private ResourceLocation customMaterial, customTask;
    private BlockState blockAppearance;
    private boolean advanced;
    private GolemCoreType core;
    /**
     * One byte per upgrade slot: -1 marks an empty slot and 0..5 an installed upgrade kind. The
     * array may be longer than the active count, and only the first properties().upgrades()
     * entries (plus one when advanced) take part in counting and installing.
     */
    private byte[] upgrades;

    public CompoundTag addonData(ResourceLocation key) {
        // Returns a detached copy of the key's sub-tag, so the caller's edits have no effect until
        // passed back through the setter.
        return this.addonData.m_128469_(key.toString()).m_6426_();
    }

    public void addonData(ResourceLocation key, CompoundTag data) {
        // Builds the change on a copy and commits it only after the size check, so an oversized
        // write throws and leaves the stored data intact; an empty tag removes the key.
        CompoundTag next = this.addonData.m_6426_();
        if (data.m_128456_()) next.m_128473_(key.toString());
        else next.m_128365_(key.toString(), data.m_6426_());
        if (next.m_263179_() > 65_536)
            throw new IllegalArgumentException("Golem addon data exceeds 64 KiB");
        this.addonData = next;
    }

    public ResourceLocation customMaterial() {
        return customMaterial;
    }

    public ResourceLocation customTask() {
        return customTask;
    }

    public boolean hasTask() {
        return core != null || customTask != null;
    }

    public BlockState blockAppearance() {
        return blockAppearance;
    }

    public GolemApi.Material properties() {
        // A custom id that does not resolve falls back to the legacy material.
        return customMaterial == null ? GolemApi.Material.legacy(material)
                : GolemApi.material(customMaterial).orElseGet(() -> GolemApi.Material.legacy(material));
    }

    public void extension(ResourceLocation material, ResourceLocation task, BlockState appearance) {
        customMaterial = material;
        customTask = task;
        blockAppearance = appearance;
        // Slots only ever grow. A golem with 2 legacy slots, made advanced and given a custom
        // material with 4 upgrades, gets count 5, and entries 2..4 are filled with -1; a smaller
        // count leaves the array unchanged.
        int count = properties().upgrades() + (advanced ? 1 : 0);
        int oldLength = upgrades.length;
        upgrades = Arrays.copyOf(upgrades, Math.max(oldLength, count));
        if (count > oldLength) Arrays.fill(upgrades, oldLength, count, (byte) -1);
    }

    public void saveExtension(CompoundTag nbt) {
        if (!addonData.m_128456_()) nbt.m_128365_("AddonData", addonData.m_6426_());
        if (customMaterial != null) nbt.m_128359_("AddonMaterial", customMaterial.toString());
        if (customTask != null) nbt.m_128359_("AddonTask", customTask.toString());
        if (blockAppearance != null) nbt.m_128365_("BlockAppearance", NbtUtils.m_129202_(blockAppearance));
    }

    public void loadExtension(CompoundTag nbt) {
        addonData = nbt.m_128469_("AddonData").m_6426_();
        // Oversized stored addon data is dropped entirely rather than partly kept.
        if (addonData.m_263179_() > 65_536) addonData = new CompoundTag();
        // Missing or malformed ids become null, so a tag without extension keys resets to the
        // legacy material and no custom task.
        extension(optionalId(nbt, "AddonMaterial"), optionalId(nbt, "AddonTask"),
                nbt.m_128441_("BlockAppearance")
                        ? NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(),
                        nbt.m_128469_("BlockAppearance"))
                        : null);
    }

    private static ResourceLocation optionalId(CompoundTag nbt, String key) {
        // 8 is the string tag type
        if (!nbt.m_128425_(key, 8)) return null;
        String text = nbt.m_128461_(key);
        if (text.isBlank()) return null;
        ResourceLocation id = ResourceLocation.m_135820_(text);
        // Rejects ids that fail to parse or that have a blank path.
        return id == null || id.m_135815_().isBlank() ? null : id;
    }

    public int upgrades(int good) {
        // Counts only active slots, so entries past the active count are ignored.
        int count = 0;
        for (int i = 0; i < Math.min(upgrades.length,
                properties().upgrades() + (advanced ? 1 : 0)); i++)
            if (upgrades[i] == good) count++;
        return count;
    }

    private String decorations = "";
    private byte toggles;

    public GolemConfiguration(GolemMaterial material, boolean advanced) {
        this.material = material;
        this.advanced = advanced;
        // For example, a material with 2 upgrades on an advanced golem gives 3 slots, all starting
        // empty.
        this.upgrades = new byte[material.upgrades + (advanced ? 1 : 0)];
        Arrays.fill(this.upgrades, (byte) -1);
    }

    public GolemMaterial material() {
        return material;
    }

    public boolean advanced() {
        return advanced;
    }

    public GolemCoreType core() {
        return core;
    }

    public boolean installCore(GolemCoreType value) {
        // Refuses to replace an installed core, so removeCore() must run first.
        if (core != null || value == null) return false;
        core = value;
        return true;
    }

    public void removeCore() {
        core = null;
    }

    public byte[] upgrades() {
        // Returns a copy so callers cannot change slots behind installUpgrade's limits.
        return upgrades.clone();
    }

    public int displayedUpgrade(int slot) {
        if (slot < 0) return -1;
        // Maps a display slot to a stored entry: empty entries take eight display slots and filled
        // ones take one. For [-1, 3], slots 0..7 give -1, slot 8 gives 3 and later slots give -1.
        int display = 0;
        // an empty upgrade entry spans eight display slots
        for (byte v : upgrades) {
            int width = v < 0 ? 8 : 1;
            if (slot < display + width) return v < 0 ? -1 : v;
            display += width;
        }
        return -1;
    }

    public boolean installUpgrade(int value) {
        // Kinds run 0..5, and each kind may be installed at most twice.
        if (value < 0 || value > 5 || upgrades(value) >= 2) return false;
        for (int i = 0; i < Math.min(upgrades.length,
                properties().upgrades() + (advanced ? 1 : 0)); i++)
            if (displayedUpgrade(i) == -1) {
                upgrades[i] = (byte) value;
                return true;
            }
        return false;
    }

    public String decorations() {
        return decorations;
    }

    public boolean decorated(char id) {
        return decorations.indexOf(id) >= 0;
    }

    public boolean decorate(char id) {
        // Only these eight letters are accepted, each at most once.
        if ("HGBFRVPM".indexOf(id) < 0 || decorated(id)) return false;
        // The letters in each pair exclude each other: once either is present, the other is
        // refused.
        for (String x : new String[]{"FH", "GV", "BP"})
            if (x.indexOf(id) >= 0 && (decorated(x.charAt(0)) || decorated(x.charAt(1))))
                return false;
        decorations += id;
        return true;
    }

    public boolean toggle(int index) {
        // Index 0 is the highest bit of the byte and index 7 the lowest.
        return index >= 0 && index < 8 && (toggles & (1 << (7 - index))) != 0;
    }

    public void toggle(int index, boolean enabled) {
        if (index < 0 || index >= 8) return;
        int mask = 1 << (7 - index);
        toggles = (byte) (enabled ? toggles | mask : toggles & ~mask);
    }

    public int carryLimit() {
        // Each kind-1 upgrade adds the base carry clamped to 4..16, so a base of 1 with two
        // upgrades gives 1 + 4·2 = 9.
        return properties().carry() + Math.min(16, Math.max(4, properties().carry())) * upgrades(1);
    }

    public int fluidCarryLimit() {
        // The square root is truncated before scaling, so carry limits of 9 and 10 both give 3000.
        return (int) Math.sqrt(carryLimit()) * 1000;
    }

    public int strength() {
        return properties().strength() + upgrades(1);
    }

    public int attackDamage() {
        // Kind-1 upgrades count twice here, once through strength() and once directly.
        return 2 + strength() + upgrades(1) + (decorated('M') ? 2 : 0);
    }

    public int maxHealth() {
        return properties().health() + (decorated('H') ? 5 : 0);
    }

    public int armor(int equipment) {
        return Math.min(20, equipment + properties().armor()
                + (decorated('V') ? 1 : 0) + (decorated('P') ? 4 : 0));
    }

    public int regenerationDelay() {
        return decorated('F')
                ? (int) (properties().regenerationDelay() * .66F)
                : properties().regenerationDelay();
    }

    public float range() {
        // For example, one kind-3 upgrade gives 20; 'G' adds max(2, 1) for 22; advanced then adds
        // max(4.4, 2) for 26.4.
        float range = 16 + upgrades(3) * 4;
        if (decorated('G')) range += Math.max(range * .1F, 1);
        if (advanced) range += Math.max(range * .2F, 2);
        return range;
    }

    public float movementSpeed(boolean sentry, boolean cloaked, boolean water) {
        if (sentry || cloaked) return 0;
        float value = properties().speed() * (decorated('B') ? 1.1F : 1);
        if (decorated('P')) value *= .88F;
        value *= 1 + upgrades(0) * .15F;
        if (advanced) value *= 1.1F;
        // Materials that sink move at double speed in water.
        return water && properties().sinks() ? value * 2 : value;
    }

    public void save(CompoundTag nbt) {
        saveExtension(nbt);
        // Material and core are stored by ordinal, with -1 meaning no core.
        nbt.m_128344_("GolemType", (byte) material.ordinal());
        nbt.m_128379_("advanced", advanced);
        nbt.m_128344_("Core", (byte) (core == null ? -1 : core.ordinal()));
        nbt.m_128359_("Decoration", decorations);
        nbt.m_128382_("upgrades", upgrades);
        nbt.m_128344_("toggles", toggles);
    }

    public static GolemConfiguration load(CompoundTag nbt) {
        GolemConfiguration config = new GolemConfiguration(
                GolemMaterial.fromLegacy(nbt.m_128445_("GolemType")),
                nbt.m_128471_("advanced"));
        // The extension is applied first so the array already has the custom material's slot count
        // before the stored upgrades are copied.
        config.loadExtension(nbt);
        // A stored -1, or any other out-of-range value, becomes no core through fromLegacy.
        config.core = nbt.m_128441_("Core")
                ? GolemCoreType.fromLegacy(nbt.m_128445_("Core")) : null;
        config.decorations = nbt.m_128461_("Decoration");
        config.toggles = nbt.m_128445_("toggles");
        byte[] loaded = nbt.m_128463_("upgrades");
        // Stored entries beyond the current length are kept only for custom materials, capped at
        // 33 entries, and the added entries start empty.
        if (config.customMaterial != null && loaded.length > config.upgrades.length) {
            int oldLength = config.upgrades.length;
            config.upgrades = Arrays.copyOf(config.upgrades,
                    Math.min(33, loaded.length));
            Arrays.fill(config.upgrades, oldLength, config.upgrades.length, (byte) -1);
        }
        for (int i = 0; i < Math.min(loaded.length, config.upgrades.length); i++)
            config.upgrades[i] = loaded[i] < 0 || loaded[i] > 5 ? -1 : loaded[i];
        return config;
    }
}
