package com.galrolia.graph;

import java.io.IOException;
import java.io.InputStream;

/**
 * Information on the current version of this library.
 */
public class Version {

    /**
     * Release version of this library.
     */
    public static final String VERSION = "1.3.1";
    /**
     * Commit of this version on the codebase.
     */
    public static final String COMMIT = "c68c73fe6a017fd7b944b229bae9863c519a7ffe";

    /**
     * Patch to be applied to the codebase to get the current state.
     *
     * @return the patch to be applied to the codebase to get the current state. If null, means that no patch should be
     * applied.
     */
    public static final String getPatch() {
        // The resource is resolved relative to this class's package. If it is absent, there is no
        // patch.
        try (InputStream stream = Version.class.getResourceAsStream("patch")) {
            if (stream == null) {
                return null;
            }
            // Decoded with the platform default charset.
            return new String(stream.readAllBytes());
        } catch (IOException e) {
            // A read failure is logged and treated as no patch.
            e.printStackTrace();
            return null;
        }
    }
}
