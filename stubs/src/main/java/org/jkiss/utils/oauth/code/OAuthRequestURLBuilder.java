// Stand-in for the host platform: builds an OAuth authorization-code request URL.
package org.jkiss.utils.oauth.code;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.utils.oauth.OAuthUtils;

public class OAuthRequestURLBuilder {

    private final String endpoint;
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean nonce = true;

    public OAuthRequestURLBuilder(String endpoint) {
        this.endpoint = endpoint;
        params.put("response_type", "code");
    }

    public OAuthRequestURLBuilder withClientId(String clientId) {
        return withParam("client_id", clientId);
    }

    public OAuthRequestURLBuilder withRedirectURI(String redirectUri) {
        return withParam("redirect_uri", redirectUri);
    }

    public OAuthRequestURLBuilder withScope(String scope) {
        return withParam("scope", scope);
    }

    public OAuthRequestURLBuilder withState(String state) {
        return withParam("state", state);
    }

    public OAuthRequestURLBuilder withCodeChallenge(String codeChallenge) {
        withParam("code_challenge", codeChallenge);
        return withParam("code_challenge_method", "S256");
    }

    public OAuthRequestURLBuilder disableNonce() {
        nonce = false;
        return this;
    }

    public OAuthRequestURLBuilder withParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public String build() {
        Map<String, String> all = new LinkedHashMap<>(params);
        if (nonce) {
            all.put("nonce", OAuthUtils.generateRandomUrlSafeValue(16));
        }
        return endpoint + (endpoint.contains("?") ? "&" : "?") + buildURLParameters(all);
    }

    /** name=value pairs, URL-encoded and joined by '&' (also a form body). */
    public static String buildURLParameters(Map<String, String> params) {
        return params.entrySet().stream()
            .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
            .collect(Collectors.joining("&"));
    }
}
