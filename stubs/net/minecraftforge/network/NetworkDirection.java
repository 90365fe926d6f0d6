// Stand-in for Forge's net.minecraftforge.network.NetworkDirection: only what this mod calls, with plain bodies.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT, LOGIN_TO_SERVER, LOGIN_TO_CLIENT;
}
