package app.basalt.client;

public final class BuildConfig {
}
