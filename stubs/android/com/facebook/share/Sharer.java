// Stand-in for the Facebook SDK's Sharer (sign-in service, not served by any registry here): only
// the result type of a share, which this stand-in never produces (sharing always fails offline).
package com.facebook.share;

public interface Sharer {

    final class Result {
        private Result() {
        }
    }
}
