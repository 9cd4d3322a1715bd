/*
 * Serializes a DbxCredential as a JSON object using the field names AuthInfoReader expects.
 * access_token is always written. Every other field is omitted when null, so reading the output
 * back yields null for it again.
 */
package app.auth;

import com.dropbox.core.json.JsonWriter;
import com.dropbox.core.oauth.DbxCredential;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * Writes an AuthInfo as a JSON object.
 */
public final class AuthInfoWriter extends JsonWriter {

    @Override
    public void write(Object value, JsonGenerator g) throws IOException {
        // Any value other than a DbxCredential throws ClassCastException here.
        DbxCredential authInfo = (DbxCredential) value;
        g.writeStartObject();
        g.writeStringField("access_token", authInfo.getAccessToken());
        if (authInfo.getExpiresAt() != null) {
            g.writeNumberField("expires_at", authInfo.getExpiresAt());
        }
        if (authInfo.getRefreshToken() != null) {
            g.writeStringField("refresh_token", authInfo.getRefreshToken());
        }
        if (authInfo.getAppKey() != null) {
            g.writeStringField("app_key", authInfo.getAppKey());
        }
        if (authInfo.getAppSecret() != null) {
            g.writeStringField("app_secret", authInfo.getAppSecret());
        }
        g.writeEndObject();
    }
}
