package user;

import com.google.gson.Gson;
import com.torrora.android.sdk.http.bean.UserData;

import org.json.JSONObject;

/**
 * Keeps the latest successful login (the account just logged in, before it replaces the current
 * user) as read from a login answer.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();

    private Login currentLogin;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    public Login getCurrentLogin() {
        return currentLogin;
    }

    /**
     * Reads the "data" object of a login or register answer ({user, authToken, needInviteCode})
     * and keeps it as the current login.
     */
    public Login onLoginAnswer(JSONObject data) {
        JSONObject userJson = data.optJSONObject("user");
        UserData user = new Gson().fromJson(userJson == null ? "{}" : userJson.toString(), UserData.class);
        currentLogin = new Login(user, data.optString("authToken"), data.optBoolean("needInviteCode"));
        return currentLogin;
    }

    /** One login: the user, its auth token, and whether the server still wants an invite code. */
    public static class Login {
        private final UserData user;
        private final String authToken;
        private final boolean needInviteCode;

        Login(UserData user, String authToken, boolean needInviteCode) {
            this.user = user;
            this.authToken = authToken;
            this.needInviteCode = needInviteCode;
        }

        public UserData getUser() {
            return user;
        }

        public String getAuthToken() {
            return authToken;
        }

        public boolean needInviteCode() {
            return needInviteCode;
        }

        /** The login type as a number (the user's openType; 0 when it is not a number). */
        public int getType() {
            try {
                return Integer.parseInt(user.getOpenType());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
