// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.App: only what this mod calls, with plain bodies.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
