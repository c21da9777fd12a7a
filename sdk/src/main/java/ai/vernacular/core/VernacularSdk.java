/*
 * Holds the SDK's process-wide state, an access token and a User, in one shared instance that
 * callers read and replace through initialize.
 */
package ai.vernacular.core;

/**
 * Entry point of the chat SDK. The app initializes it with its access token and user; until then
 * the push module neither shows notifications nor registers tokens.
 */
public class VernacularSdk {

    private static final VernacularSdk sdkInstance = new VernacularSdk();

    private String accessToken;
    private User user;

    public static VernacularSdk getSdkInstance() {
        return sdkInstance;
    }

    /**
     * Overwrites both values without checks; passing nulls puts the SDK back into the
     * uninitialized state.
     */
    public void initialize(String accessToken, User user) {
        this.accessToken = accessToken;
        this.user = user;
    }

    public boolean isInitialized() {
        // A token without a user, or a user without a token, still counts as uninitialized.
        return accessToken != null && user != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }

    /**
     * The chat user of this app; its id goes to the chat server as sender_id.
     */
    public static class User {

        private final String senderId;

        public User(String senderId) {
            this.senderId = senderId;
        }

        public String getSenderId() {
            return senderId;
        }

        /** The name that earlier releases read the sender id under. */
        public String getDeviceId() {
            // Returns the same value as getSenderId.
            return senderId;
        }
    }
}
