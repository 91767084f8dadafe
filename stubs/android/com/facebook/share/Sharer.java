// Stand-in for the Facebook SDK's Sharer (sign-in service, not served by any registry here): only
// the result type of a share, which ShareDialog reports when a signed-in user shares.
package com.facebook.share;

public interface Sharer {

    /**
     * Carries no post id, unlike the SDK's result.
     */
    final class Result {
        public Result() {
        }
    }
}
