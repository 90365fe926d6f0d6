// Stand-in for Minecraft's com.mojang.math.Axis: only what this mod calls, with plain bodies.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface Axis {
Axis f_252495_ = r -> new Quaternionf().rotationX(-r);
Axis f_252529_ = r -> new Quaternionf().rotationX(r);
Axis f_252392_ = r -> new Quaternionf().rotationY(-r);
Axis f_252436_ = r -> new Quaternionf().rotationY(r);
Axis f_252393_ = r -> new Quaternionf().rotationZ(-r);
Axis f_252403_ = r -> new Quaternionf().rotationZ(r);
Axis XN = f_252495_;
Axis XP = f_252529_;
Axis YN = f_252392_;
Axis YP = f_252436_;
Axis ZN = f_252393_;
Axis ZP = f_252403_;
Quaternionf m_252961_(float radians);
default Quaternionf m_252977_(float degrees) { return m_252961_(degrees * ((float) Math.PI / 180F)); }
default Quaternionf rotation(float radians) { return m_252961_(radians); }
default Quaternionf rotationDegrees(float degrees) { return m_252977_(degrees); }
}
