// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.At: only what this mod calls, with plain bodies.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target({})
public @interface At {
    String id() default "";
    String value();
    String target() default "";
    int ordinal() default -1;
    boolean remap() default true;
    Shift shift() default Shift.NONE;
    enum Shift { NONE, BEFORE, AFTER, BY }
}
