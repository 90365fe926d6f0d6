// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: only what this mod calls, with plain bodies.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
