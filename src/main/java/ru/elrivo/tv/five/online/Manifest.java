/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.elrivo.tv.five.online;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.elrivo.tv.five.online.permission.C2D_MESSAGE";
    }
}
