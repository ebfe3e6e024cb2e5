/*
 * Lets JavaScript write cookies into the Android WebView cookie store, clear session cookies and
 * persist the store to disk. Cookies are enabled on the WebView at startup. execute picks one of
 * four actions by name and answers "true" once it finishes. Every store call goes through the
 * CookieManager singleton and catches and prints its own exceptions, so a failed write still
 * reports success.
 */
package com.bravarel.cordovaplugin;

import android.os.Build;
import android.webkit.CookieManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPluginBravarel extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        webView.getCookieManager().setCookiesEnabled(true);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("processCookies".equals(action)) {
            final String domain = args.getString(0);
            final JSONArray cookies = args.getJSONArray(1);
            for (int i = 0; i < cookies.length(); i++) {
                setInternalSessionCookie("https://" + domain, cookies.getString(i));
            }

            flush();

            callbackContext.success("true");
            return true;
        } else if ("setSessionCookie".equals(action)) {
            final String url = args.getString(0);
            final String value = args.getString(1);

            setSessionCookie(url, value);

            callbackContext.success("true");
            return true;
        } else if ("clearSessionCookies".equals(action)) {
            clearSessionCookies();

            callbackContext.success("true");
            return true;
        } else if ("flush".equals(action)) {
            flush();

            callbackContext.success("true");
            return true;
        } else {
            // Returning false tells Cordova that this plugin does not handle the action.
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private void clearSessionCookies() {
        try {
            final CookieManager cookieManager = CookieManager.getInstance();
            // Before API 21 the older call is used; from API 21 on the null callback means
            // completion is not reported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();
            } else {
                cookieManager.removeSessionCookies(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does not flush, so a batch of writes can share one flush.
     */
    private void setInternalSessionCookie(String url, String value) {
        try {
            final CookieManager cookieManager = CookieManager.getInstance();
            // Turns cookie acceptance back on before each write in case it was switched off
            // elsewhere.
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setSessionCookie(String url, String value) {
        try {
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, value);
            cookieManager.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void flush() {
        try {
            CookieManager.getInstance().flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
