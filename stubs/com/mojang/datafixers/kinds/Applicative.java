// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative: only what this mod calls, with plain bodies.
package com.mojang.datafixers.kinds;

public interface Applicative<F extends K1, Mu extends K1> {
}
