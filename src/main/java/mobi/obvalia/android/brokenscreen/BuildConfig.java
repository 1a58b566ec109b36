package mobi.obvalia.android.brokenscreen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
