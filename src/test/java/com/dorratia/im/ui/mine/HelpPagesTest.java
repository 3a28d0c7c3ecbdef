/*
 * Drives the about entry of the mine tab under Robolectric. After signing up and logging in, it
 * taps the entry and waits for the web page screen. It checks that the screen shows its title text
 * and that the page's URL matches the screen's intent. It then calls the page's chrome client file
 * chooser directly and catches the chooser intent the screen started for a result. Finally it
 * feeds back a content URI and checks that the callback receives exactly that one URI.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.talvetra.base.web.WebviewActivity;
import com.talvetra.base.web.X5WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Job 63: "about" on the mine tab opens the web page screen with its title and page, whose file
 * input gets the file picked in the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
    /**
     * Set by the test and closed after it, so each test runs against its own host.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aboutOpensTheWebPageScreen() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("about01", "About", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        mine.getView().findViewById(R.id.btnAboutUs).performClick();
        WebviewActivity web = host.waitForActivity(WebviewActivity.class, 5000);
        assertNotNull(web);
        assertTrue(AppHost.texts(web).contains(web.getString(R.string.about_us)));
        X5WebView page = web.findViewById(R.id.webview);
        // The page must report the same URL as the webUrl extra the screen was launched with, so
        // the page was loaded from the intent.
        assertEquals(web.getIntent().getStringExtra("webUrl"), page.getUrl());

        // The wrapper's inner view is cast to a platform WebView so that its chrome client can be
        // called without user input.
        WebView system = (WebView) page.getView();
        // A one-slot array lets the lambda store the URIs, because a lambda can only capture
        // effectively final locals.
        Uri[][] picked = new Uri[1][];
        // The chooser params are null here, so the assertions below need the client to start a
        // GET_CONTENT intent without them.
        system.getWebChromeClient().onShowFileChooser(system, value -> picked[0] = value, null);
        Intent chooser = Shadows.shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://files/report.pdf");
        // receiveResult delivers the RESULT_OK intent to the web screen's onActivityResult, which
        // must hand the data URI to the stored callback.
        Shadows.shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }
}
