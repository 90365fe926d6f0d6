// Stand-in for Brigadier's com.mojang.brigadier.Message: only what this mod calls, with plain bodies.
package com.mojang.brigadier;

public interface Message {
String getString();
}
