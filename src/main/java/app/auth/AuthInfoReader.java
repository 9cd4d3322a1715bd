/*
 * Parses a JSON object into a DbxCredential, walking its fields one by one with the Dropbox JSON
 * reader helpers. Only access_token is required. expires_at, refresh_token, app_key and app_secret
 * stay null when absent, and unknown fields are skipped. The reader uses the same field names that
 * AuthInfoWriter emits.
 */
package app.auth;

import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.json.JsonReader;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Reads an AuthInfo from a JSON object.
 */
public final class AuthInfoReader extends JsonReader {

    @Override
    public Object read(JsonParser jp) throws java.io.IOException, JsonReadException {
        JsonLocation start = expectObjectStart(jp);
        String accessToken = null;
        Long expiresAt = null;
        String refreshToken = null;
        String appKey = null;
        String appSecret = null;
        // The loop ends at the first token that is not a field name, normally END_OBJECT, which
        // expectObjectEnd then checks.
        while (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            try {
                if (fieldName.equals("access_token")) {
                    // Passing the value read so far lets readField reject a field that appears
                    // twice.
                    accessToken = StringReader.readField(jp, fieldName, accessToken);
                } else if (fieldName.equals("expires_at")) {
                    expiresAt = Int64Reader.readField(jp, fieldName, expiresAt);
                } else if (fieldName.equals("refresh_token")) {
                    refreshToken = StringReader.readField(jp, fieldName, refreshToken);
                } else if (fieldName.equals("app_key")) {
                    appKey = StringReader.readField(jp, fieldName, appKey);
                } else if (fieldName.equals("app_secret")) {
                    appSecret = StringReader.readField(jp, fieldName, appSecret);
                } else {
                    skipValue(jp);
                }
            } catch (JsonReadException ex) {
                // Adds the field name to the error's path before rethrowing, so a bad value is
                // reported together with where it sat.
                ex.addFieldContext(fieldName);
                throw ex;
            }
        }
        expectObjectEnd(jp);
        if (accessToken == null) {
            throw new JsonReadException("missing field \"access_token\"", start);
        }
        return new com.dropbox.core.oauth.DbxCredential(accessToken, expiresAt, refreshToken, appKey, appSecret);
    }
}
