// Stand-in for DataFixerUpper's com.mojang.datafixers.DataFixer: only what this mod calls, with plain bodies.
package com.mojang.datafixers;

public interface DataFixer {
<T> com.mojang.serialization.Dynamic<T> update(DSL.TypeReference type, com.mojang.serialization.Dynamic<T> input, int version, int newVersion);
}
