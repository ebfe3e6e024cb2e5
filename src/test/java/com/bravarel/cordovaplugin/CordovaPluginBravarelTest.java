/*
 * Exercises the plugin's cookie actions under Robolectric by building a web view from plugin.xml
 * and dispatching actions through its PluginManager. Each test checks both the string reply and
 * the shared CookieManager. setUp must run first so the manager exists.
 */
package com.bravarel.cordovaplugin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Xml;
import android.webkit.CookieManager;
import java.io.FileReader;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class CordovaPluginBravarelTest {
    private static final String URL = "https://example.com";
    /**
     * getInstance returns a process-wide manager, so the tests read the same store the plugin
     * writes.
     */
    private final CookieManager cookies = CookieManager.getInstance();
    private PluginManager pluginManager;
    /**
     * Holds the last reply's message and is overwritten by each new result.
     */
    private String result;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(xml);
        CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult pluginResult, String callbackId) {
                // Overriding sendPluginResult captures replies here instead of delivering them to
                // a page.
                result = pluginResult.getStrMessage();
            }
        };
        webView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), parser.getPreferences());
        pluginManager = webView.getPluginManager();
    }

    private String exec(String action, String args) {
        // The reply is read right after exec returns, so this helper relies on the action
        // answering on the calling thread.
        pluginManager.exec("CordovaPluginBravarel", action, "callbackId", args);
        return result;
    }

    @Test
    public void loadingTurnsCookiesOnAndFlushAnswers() {
        // Cookies are switched off first, so the later assertion shows that the plugin turned them
        // back on.
        cookies.setAcceptCookie(false);
        assertEquals("true", exec("flush", "[]"));
        assertTrue(cookies.acceptCookie());
    }

    @Test
    public void processCookiesSetsEachOnTheDomain() {
        assertEquals("true", exec("processCookies", "[\"example.com\",[\"a=1\",\"b=2\"]]"));
        assertEquals("a=1; b=2", cookies.getCookie(URL));
    }

    @Test
    public void clearSessionCookiesKeepsPersistentOnes() {
        assertEquals("true", exec("setSessionCookie", "[\"" + URL + "\",\"s=1\"]"));
        assertEquals("s=1", cookies.getCookie(URL));
        // The far-future Expires attribute makes this cookie persistent, so clearing session
        // cookies should remove only s=1.
        exec("setSessionCookie", "[\"" + URL + "\",\"p=2; Expires=Fri, 01 Jan 2100 00:00:00 GMT\"]");
        assertEquals("true", exec("clearSessionCookies", "[]"));
        assertEquals("p=2", cookies.getCookie(URL));
    }

    @Test
    public void errorsAreReportedToJavaScript() {
        assertEquals("Invalid action", exec("unknown", "[]"));
        // Only one argument is passed where two are read.
        assertEquals("JSON error", exec("setSessionCookie", "[\"" + URL + "\"]"));
        assertNull(cookies.getCookie(URL));
    }
}
