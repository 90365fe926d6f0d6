// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    /**
     * Never set, so both getters return null.
     */
    private static ShaderInstance positionColorShader;
    private static ShaderInstance positionTexShader;

    public Camera m_109153_() { return mainCamera; }
    public static ShaderInstance m_172811_() { return positionColorShader; }
    public static ShaderInstance m_172820_() { return positionTexShader; }
}
