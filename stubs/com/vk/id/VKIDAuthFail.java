// Stand-in for the VK ID Android SDK's sealed VKIDAuthFail, with the subtypes used here.
package com.vk.id;

public abstract class VKIDAuthFail {
    private final String description;

    private VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** The user closed the VK sign-in. */
    public static final class Canceled extends VKIDAuthFail {
        public Canceled(String description) {
            super(description);
        }
    }

    /** The sign-in call failed. */
    public static final class FailedApiCall extends VKIDAuthFail {
        public FailedApiCall(String description) {
            super(description);
        }
    }
}
