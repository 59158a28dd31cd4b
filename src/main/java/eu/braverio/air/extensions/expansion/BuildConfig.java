package eu.braverio.air.extensions.expansion;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
