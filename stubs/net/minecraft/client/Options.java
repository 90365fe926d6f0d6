// Stand-in for Minecraft's net.minecraft.client.Options: only what this mod calls, with plain bodies.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public boolean f_92062_;
    public boolean f_92125_;
    public KeyMapping f_92092_ = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, 70, "key.categories.inventory");
    public KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public boolean hideGui;
    public KeyMapping keyUse = f_92095_;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> m_231837_() { return fov; }
    public OptionInstance<ParticleStatus> m_231929_() { return particles; }
    public OptionInstance<GraphicsStatus> m_232060_() { return graphicsMode; }
    /**
     * Always gives FIRST_PERSON in this stub, since nothing here changes cameraType, while the
     * game gives the view the player has switched to.
     */
    public CameraType m_92176_() { return cameraType; }
    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<GraphicsStatus> graphicsMode() { return graphicsMode; }
    public CameraType getCameraType() { return cameraType; }
}
