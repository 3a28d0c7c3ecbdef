/*
 * Checks SignUtil.commonParam from the outside. For a plain path, the returned map keeps the
 * caller's values, adds t and s_platform, and carries a sign equal to serverSign's recomputation.
 * For a path listed in R.array.encode_interface, the map holds only requestData, which desDecrypt
 * and parseForm turn back into the signed form. The test values contain a space, "+", "/", "=",
 * "&" and non-ASCII text, so URL encoding, the %20 rule and form parsing are all exercised. An
 * empty value checks that empty values stay out of the sign.
 */
package com.talvetra.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Application;

import com.dorratia.encrypt.LibEncrypt;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The request signature and the DES requestData as the server checks them, recomputed here from
 * the contract: sign = upper(md5(url-encoded non-empty values in key order + sign key + interface
 * name, "+" as "%20")), requestData = Base64(DES/ECB/PKCS5(form body incl. sign)) under the
 * version key. Runs with the app's manifest, so BaseApplication is the application.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    /**
     * URLEncoder turns the space into "+", which serverSign then rewrites as %20.
     */
    private static final String ACCOUNT = "alice 01";
    /**
     * Every character here is either escaped by URL encoding or multibyte in UTF-8.
     */
    private static final String PASSWORD = "p+ss/w=rd&中文";

    private Map<String, String> requestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("account", ACCOUNT);
        params.put("password", PASSWORD);
        // The sign only matches if commonParam also leaves this empty value out, as serverSign
        // does.
        params.put("empty", "");
        return params;
    }

    @Test
    public void runsUnderTheAppsApplication() {
        Application app = RuntimeEnvironment.getApplication();
        // The class name is the failure message, so a wrong application type is shown by name.
        assertTrue(app.getClass().getName(), app instanceof BaseApplication);
        assertEquals(app, BaseApplication.getApp());
    }

    @Test
    public void plainRequestCarriesTheSignTheServerComputes() throws Exception {
        // The interface name entering the sign is the last segment, "plainRequest".
        String path = "test/sign/plainRequest";
        Map<String, String> sent = SignUtil.commonParam(requestParams(), path);

        assertFalse(sent.containsKey("requestData"));
        assertEquals(ACCOUNT, sent.get("account"));
        assertEquals(PASSWORD, sent.get("password"));
        // Only the presence of t is checked, but its value still enters the recomputed sign
        // because serverSign uses every non-empty value.
        assertTrue(sent.containsKey("t"));
        assertEquals("android", sent.get("s_platform"));
        assertEquals(serverSign(sent, "plainRequest"), sent.get("sign"));
    }

    @Test
    public void encryptedRequestDecryptsToTheSignedParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> encoded = Arrays.asList(app.getResources().getStringArray(R.array.encode_interface));
        // assumeTrue skips the test rather than failing it when the resource array is empty.
        assumeTrue("no encrypted interface listed", !encoded.isEmpty());
        String path = encoded.get(0);

        Map<String, String> sent = SignUtil.commonParam(requestParams(), path);

        // The whole form, sign included, is replaced by the single requestData key.
        assertEquals(Collections.singleton("requestData"), sent.keySet());
        String body = desDecrypt(sent.get("requestData"), LibEncrypt.getEncryptKey(null, "", 5));
        Map<String, String> received = parseForm(body);
        assertEquals(ACCOUNT, received.get("account"));
        assertEquals(PASSWORD, received.get("password"));
        assertEquals("android", received.get("s_platform"));
        // Takes the segment after the last "/", the same rule getInterfaceName follows:
        // "core/user/userLogin" gives "userLogin".
        String name = path.substring(path.lastIndexOf('/') + 1);
        assertEquals(serverSign(received, name), received.get("sign"));
    }

    @Test
    public void postParamEncodesInMapOrder() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("a", "1&2=3");
        // Unlike the sign, the post body is not sorted: b stays before a. The space becomes "+",
        // and "&" and "=" become %26 and %3D.
        assertEquals("b=x+y&a=1%262%3D3", StringUtil.getPostParam(params));
        assertEquals("userLogin", StringUtil.getInterfaceName("core/user/userLogin"));
    }

    /** The signature over every received parameter but "sign", as the server computes it. */
    private static String serverSign(Map<String, String> params, String interfaceName) throws Exception {
        // Only values are concatenated, in sorted key order; keys never enter the text. For
        // {a:"1", b:"x y", sign:"S"}, the text starts "1x+y", and the sign value is skipped.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder s = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (!"sign".equals(key) && value != null && !value.isEmpty()) {
                s.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        s.append(LibEncrypt.getEncryptKey(null, "", 6));
        s.append(interfaceName);
        // The replace runs over the whole string, sign key and interface name included. A "+" that
        // was inside a value is already %2B, so only encoded spaces change.
        String text = s.toString().replace("+", "%20");
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff and %02X gives two uppercase hex digits per byte, so the 16-byte
            // MD5 becomes 32 characters.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private static String desDecrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 bytes of the key and rejects a key shorter than 8 bytes.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        // The MIME decoder skips line breaks inside the Base64 text, which the basic decoder would
        // reject.
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            // Splits at the first "=", which is safe because any "=" inside a name or value
            // arrives encoded as %3D.
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
