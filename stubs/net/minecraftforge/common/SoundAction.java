// Stand-in for Forge's net.minecraftforge.common.SoundAction: only what this mod calls, with plain bodies.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SoundAction {
    private static final Map<String, SoundAction> ACTIONS = new ConcurrentHashMap<>();
    private final String name;
    private SoundAction(String name) { this.name = name; }
    public static SoundAction get(String name) { return ACTIONS.computeIfAbsent(name, SoundAction::new); }
    public String name() { return name; }
}
