/*
 * Turns the HTTP response to a token refresh into a DbxRefreshResult, or into an exception
 * carrying the server's OAuth error.
 */
package app.auth;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestUtil;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.oauth.DbxOAuthError;
import com.dropbox.core.oauth.DbxRefreshResult;

import com.dropbox.core.BadResponseException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.oauth.DbxOAuthException;

public class TokenResponseParser extends DbxRequestUtil.ResponseHandler {

    public TokenResponseParser(DbxCredential authInfo) {
    }

    @Override
    public Object handle(HttpRequestor.Response response) throws DbxException {
        // Any status other than 200, including other 2xx codes, is treated as an error; its body
        // is parsed as an OAuth error and thrown together with the request id.
        if (response.getStatusCode() != 200) {
            String requestId = DbxRequestUtil.getRequestId(response);
            DbxOAuthError errorResponse = DbxRequestUtil.readJsonFromResponse(DbxOAuthError.Reader, response);
            throw new com.dropbox.core.oauth.DbxOAuthException(requestId, errorResponse);
        }

        DbxRefreshResult tokenResult = DbxRequestUtil.readJsonFromResponse(DbxRefreshResult.Reader, response);
        return tokenResult;
    }
}
