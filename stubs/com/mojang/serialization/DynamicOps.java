// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: only what this mod calls, with plain bodies.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
T empty();
T createNumeric(Number n);
T createString(String s);
T createList(Stream<T> values);
T createMap(Map<T, T> map);
<U> U convertTo(DynamicOps<U> outOps, T input);
default T createBoolean(boolean b) { return createNumeric(b ? (byte) 1 : (byte) 0); }
default T createByte(byte b) { return createNumeric(b); }
default T createShort(short s) { return createNumeric(s); }
default T createInt(int i) { return createNumeric(i); }
default T createLong(long l) { return createNumeric(l); }
default T createFloat(float f) { return createNumeric(f); }
default T createDouble(double d) { return createNumeric(d); }
}
