// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData: only what this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String f_105362_;
    public String f_105363_;
    /**
     * The lan flag is ignored.
     */
    public ServerData(String name, String ip, boolean lan) { this.f_105362_ = name; this.f_105363_ = ip; }
}
