// Stand-in for DataFixerUpper's com.mojang.datafixers.DSL: only what this mod calls, with plain bodies.
package com.mojang.datafixers;

public interface DSL {
interface TypeReference { String typeName(); }
}
