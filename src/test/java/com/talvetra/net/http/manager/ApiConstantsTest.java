/*
 * resetAPI sets the static HOST and MQTT_HOST from one address. HOST gets port 9527 and a trailing
 * slash, and MQTT_HOST gets the tcp scheme and port 1883, whether or not the input already has the
 * port or slash. getHost(String) gives a bare domain an http scheme, a random 20-character
 * lowercase-and-digit subdomain, and the port. For a full URL, it normalises the same way resetAPI
 * does.
 */
package com.talvetra.net.http.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How a discovered host becomes the API and MQTT addresses the app talks to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiConstantsTest {

    @Test
    public void resetApiFixesHttpAndMqttPorts() {
        ApiConstants.resetAPI("http://127.0.0.1");
        assertEquals("http://127.0.0.1:9527/", ApiConstants.HOST);
        assertEquals("tcp://127.0.0.1:1883", ApiConstants.MQTT_HOST);
        // For HostType.IM, getHost returns the HOST just set.
        assertEquals(ApiConstants.HOST, ApiConstants.getHost(HostType.IM));

        // Input that is already normalised comes back unchanged, with no doubled port or slash.
        ApiConstants.resetAPI("http://127.0.0.1:9527/");
        assertEquals("http://127.0.0.1:9527/", ApiConstants.HOST);

        ApiConstants.resetAPI("http://127.0.0.1:9527");
        assertEquals("http://127.0.0.1:9527/", ApiConstants.HOST);
        assertEquals("tcp://127.0.0.1:1883", ApiConstants.MQTT_HOST);
    }

    @Test
    public void bareDomainGetsSchemeAndRandomSubdomain() {
        String host = ApiConstants.getHost("im.example");
        assertTrue(host, host.matches("http://[a-z0-9]{20}\\.im\\.example:9527/"));
        assertEquals("http://127.0.0.1:9527/", ApiConstants.getHost("http://127.0.0.1:9527"));
    }
}
