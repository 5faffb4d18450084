package mobi.rentanix.BookmarkPlugin;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
