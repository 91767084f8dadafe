/*
 * Checks ApiResponseParser and APIServicesHelper: sealed authorize info is decrypted only when its
 * checksum matches, and a backend error reaches the caller as an APIError carrying the server's
 * message.
 */
package com.pelvafen.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pelvafen.app.backend.GatewayCrypto;
import com.pelvafen.app.model.menu.AuthorizeInfo;
import com.pelvafen.app.testing.Flow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseParserTest {

    /**
     * Builds a reply shaped as the parser expects, with the GatewayCrypto.seal output under
     * "data"; with tampered set, the checksum is altered after sealing.
     */
    private static String authorizeInfoAnswer(boolean tampered) throws Exception {
        JSONObject sealed = GatewayCrypto.seal(new JSONObject().put("login_id", " merchant-7 ")
                .put("trans_key", "key-42").put("sandbox", "1").toString());
        if (tampered) {
            // The checksum changes only if it holds an 'a' or a '0'; the null checks in the first
            // test rely on it changing.
            sealed.put("checksum", sealed.getString("checksum").replace('a', 'b').replace('0', '1'));
        }
        return new JSONObject().put("data", sealed).toString();
    }

    @Test
    public void authorizeInfoIsDecryptedAndCheckedAgainstItsChecksum() throws Exception {
        AuthorizeInfo good = ApiResponseParser.parseAuthorizeInfo(authorizeInfoAnswer(false));
        // The sealed login_id has surrounding spaces, so this equality also shows the parser trims
        // it.
        assertEquals("merchant-7", good.login_id);
        assertEquals("key-42", good.trans_key);

        AuthorizeInfo tampered = ApiResponseParser.parseAuthorizeInfo(authorizeInfoAnswer(true));
        // A failed checksum still yields an AuthorizeInfo object, only with null fields, rather
        // than an exception.
        assertNull(tampered.login_id);
        assertNull(tampered.trans_key);
    }

    @Test
    public void aServerErrorReachesTheCallerAsAnApiError() throws Exception {
        Flow.backend();
        Context context = RuntimeEnvironment.getApplication();
        String token = APIServicesHelper.loginByEmail(context, Flow.EMAIL, Flow.PASSWORD, null);
        try {
            APIServicesHelper.getUser(context, 9999, token);
            fail("an unknown user must be refused");
        } catch (APIError error) {
            assertEquals("User not found", error.getMessage());
        }
    }
}
