package ru.elrivo.tv.five.online;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
