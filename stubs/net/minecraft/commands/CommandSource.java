// Stand-in for Minecraft's net.minecraft.commands.CommandSource: only what this mod calls, with plain bodies.
package net.minecraft.commands;

public interface CommandSource {
void m_213846_(net.minecraft.network.chat.Component message);
boolean m_6999_();
boolean m_7028_();
boolean m_6102_();
}
