package ixnevex;

import components.AppSettings;
import components.Application;

/**
 * The application's settings: the concrete AppSettings that Main names as its settings class, created
 * when no settings are stored and read back from the "Settings" store otherwise.
 */
public final class bl extends AppSettings {

    public bl() {
    }

    public final int getVersion() {
        return 1;
    }

    /**
     * Small textures for the 3D transitions on phones that are short of memory: those given a
     * "memlimit" property, or whose heap is under 2 MB.
     */
    public final boolean useSmallTextures() {
        String limit = Application.getProperty("memlimit");
        // Any non-empty memlimit value counts, since it is not parsed. totalMemory is the heap
        // currently allocated, and 2 * 1024 * 1024 is 2,097,152 bytes.
        return (limit != null && limit.length() > 0)
                || Runtime.getRuntime().totalMemory() < 2 * 1024 * 1024;
    }
}
