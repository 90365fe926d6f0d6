// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.K1: only what this mod calls, with plain bodies.
package com.mojang.datafixers.kinds;

public interface K1 {
}
