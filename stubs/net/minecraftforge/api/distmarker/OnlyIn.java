// Stand-in for Forge's net.minecraftforge.api.distmarker.OnlyIn: only what this mod calls, with plain bodies.
package net.minecraftforge.api.distmarker;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.PACKAGE})
public @interface OnlyIn { Dist value(); }
