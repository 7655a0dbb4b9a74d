/*
 * Parses a Tokenizer from a JSON string with Gson and checks that the snake_case keys reach their
 * fields, and that TokenUtils finds a module by id and picks its client.
 */
package com.jalnenex.app.model.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import ads.TokenUtils;

public class TokenizerJsonTest {

    @Test
    public void tokenizerJsonLeadsToItsModuleAndClient() {
        Tokenizer tokenizer = new Gson().fromJson("{\"token_endpoint\":\"http://127.0.0.1/token\",\"expires_in\":3600,"
                + "\"modules\":[{\"id\":\"Drive\",\"clients\":[\"c1\"]}],"
                + "\"clients\":[{\"id\":\"c1\",\"is_check_expiration\":true,\"form_body_params\":[{\"name\":\"grant_type\",\"values\":[\"refresh_token\"]}]}]}",
                Tokenizer.class);
        assertEquals("http://127.0.0.1/token", tokenizer.tokenEndpoint);
        assertEquals(3600, tokenizer.expiresIn);
        // "drive" finds the module with id "Drive", so the lookup ignores case; an id that is not
        // listed, as at the end, gives null.
        Module module = TokenUtils.INSTANCE.findModule(tokenizer, "drive");
        Client client = TokenUtils.INSTANCE.pickClient(tokenizer, module);
        assertTrue(client.isCheckExpiration);
        assertEquals("refresh_token", client.formBodyParams.get(0).values[0]);
        assertNull(TokenUtils.INSTANCE.findModule(tokenizer, "onedrive"));
    }
}
