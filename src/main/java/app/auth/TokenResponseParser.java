package app.auth;

import app.http.HttpClient;

import com.dropbox.core.BadResponseException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.oauth.DbxOAuthException;

public class TokenResponseParser extends com.dropbox.core.c_2.a_2 {

    public TokenResponseParser(AuthInfo authInfo) {
    }

    @Override
    public Object a(HttpClient.Response response) throws BadResponseException, NetworkIOException, DbxOAuthException {
        // Any status other than 200 is an OAuth error. The request id header is read before the
        // error body so the exception carries both.
        if (response.statusCode != 200) {
            String requestId = com.dropbox.core.c_2.h(response, "X-Dropbox-Request-Id");
            OAuthErrorResponse errorResponse = com.dropbox.core.c_2.k(OAuthErrorResponse.DESERIALIZER, response);
            throw new com.dropbox.core.oauth.DbxOAuthException(requestId, errorResponse);
        }

        TokenResult tokenResult = com.dropbox.core.c_2.k(TokenResult.DESERIALIZER, response);
        return tokenResult;
    }
}
