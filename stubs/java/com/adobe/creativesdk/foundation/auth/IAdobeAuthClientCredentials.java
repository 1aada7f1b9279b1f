// Stand-in for the Adobe Creative SDK, which can't be had: the app's client credentials, which
// the Application class provides.
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {
    String getClientID();

    String getClientSecret();

    String[] getAdditionalScopesList();

    String getRedirectURI();
}
