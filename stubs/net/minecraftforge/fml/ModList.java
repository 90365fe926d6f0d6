// Stand-in for Forge's net.minecraftforge.fml.ModList: only what this mod calls, with plain bodies.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static ModList instance;
    private final List<IModInfo> mods = new ArrayList<>();
    private final List<IModFileInfo> files = new ArrayList<>();
    public static ModList get() { return instance; }
    public static ModList of(List<IModFileInfo> modFiles, List<IModInfo> mods) { ModList l = new ModList(); l.files.addAll(modFiles); l.mods.addAll(mods); instance = l; return l; }
    public boolean isLoaded(String modId) { for (IModInfo m : mods) if (m.getModId().equals(modId)) return true; return false; }
    public List<IModInfo> getMods() { return Collections.unmodifiableList(mods); }
    public List<IModFileInfo> getModFiles() { return Collections.unmodifiableList(files); }
    /**
     * Builds a new container on every call, unlike Forge, which returns the one container it
     * loaded for that id.
     */
    public Optional<? extends ModContainer> getModContainerById(String modId) { for (IModInfo m : mods) if (m.getModId().equals(modId)) return Optional.of(new ModContainer(m) {}); return Optional.empty(); }
    public int size() { return mods.size(); }
}
