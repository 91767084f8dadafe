// Stand-in for the Facebook SDK's AccessToken (sign-in service, not served by any registry here):
// holds the token a run or a test sets with setCurrentAccessToken; nothing is fetched from Facebook.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions == null
                ? new HashSet<String>() : new HashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets (or, with null, clears) the signed-in token; this is the only way one comes to exist. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Here the token is kept only in memory; the SDK also caches it and broadcasts the change.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
