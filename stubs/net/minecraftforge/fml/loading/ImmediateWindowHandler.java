// Stand-in for Forge's net.minecraftforge.fml.loading.ImmediateWindowHandler: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.loading;

public final class ImmediateWindowHandler {
    private static volatile String lastProgress = "";
    private ImmediateWindowHandler() {}
    /**
     * Only stores the text, while Forge shows it on the loading screen.
     */
    public static void updateProgress(String message) { lastProgress = message; }
    public static String lastProgress() { return lastProgress; }
}
