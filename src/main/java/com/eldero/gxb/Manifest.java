/*
 * Holds one constant, the permission string named C2D_MESSAGE.
 */
package com.eldero.gxb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.yottagames.mafiawar.permission.C2D_MESSAGE";
    }
}
