/*
 * Checks that a login the server refuses reaches the subscriber as an ApiException carrying the
 * server's code and message.
 */
package com.norribex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norribex.RobolectricBase;
import com.norribex.util.ToolUtil;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class AppClientTest extends RobolectricBase {

    /**
     * Filled by the subscriber's callbacks, and the wait ends when either is set, so an unexpected
     * success is reported by the instanceof assertion.
     */
    private Throwable error;
    private String answer;

    private Subscriber<String> subscriber() {
        return new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                error = e;
            }

            @Override
            public void onNext(String s) {
                answer = s;
            }
        };
    }

    @Test
    public void refusalCarriesServerCodeAndMessage() {
        server();
        Map<String, String> map = new HashMap<>();
        // A newly made email with no account, and a password MD5-encoded by ToolUtil, make the
        // server answer with code 100.
        map.put("login_name", newEmail());
        map.put("password", ToolUtil.md5Encode("secret1"));
        AppClient.getInstance().login(null, subscriber(), map, ToolUtil.TYPE_MOBILE);
        waitFor(() -> error != null || answer != null);
        assertTrue(error instanceof ApiException);
        assertEquals(100, ((ApiException) error).getCode());
        assertEquals("No account with this name.", error.getMessage());
    }
}
