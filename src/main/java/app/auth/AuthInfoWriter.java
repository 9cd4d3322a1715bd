package app.auth;

import app.json.StructWriter;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * Writes an AuthInfo as a JSON object.
 */
public final class AuthInfoWriter extends StructWriter {

    @Override
    public void serialize(Object value, JsonGenerator g) throws IOException {
        AuthInfo authInfo = (AuthInfo) value;
        // access_token is always written. Optional fields are left out when null rather than
        // written as JSON null, mirroring the reader, which leaves absent fields null.
        g.writeStartObject();
        g.writeStringField("access_token", authInfo.accessToken);
        if (authInfo.expiresAt != null) {
            g.writeNumberField("expires_at", authInfo.expiresAt);
        }
        if (authInfo.refreshToken != null) {
            g.writeStringField("refresh_token", authInfo.refreshToken);
        }
        if (authInfo.appKey != null) {
            g.writeStringField("app_key", authInfo.appKey);
        }
        if (authInfo.appSecret != null) {
            g.writeStringField("app_secret", authInfo.appSecret);
        }
        g.writeEndObject();
    }
}
