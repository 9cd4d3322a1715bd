/*
 * Maps ToggleState to and from the Dropbox Stone JSON union form, using the tags "disabled",
 * "enabled" and "other". Reading accepts either a bare string tag or an object with a ".tag"
 * field, and any tag other than the first two becomes OTHER.
 */
package app.jsonmodel;

import com.dropbox.core.stone.CompositeSerializer;
import com.dropbox.core.stone.StoneSerializer;
import com.dropbox.core.stone.UnionSerializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public enum ToggleState {
    DISABLED,
    ENABLED,
    OTHER;


    /**
     * Has no state of its own, so the shared INSTANCE serves every caller.
     */
    public static class ToggleStateSerializer extends UnionSerializer<ToggleState> {
        public static final ToggleStateSerializer INSTANCE = new ToggleStateSerializer();

        @Override
        public void serialize(ToggleState x, JsonGenerator g) throws IOException {
            switch (x) {
                case DISABLED:
                    g.writeString("disabled");
                    return;
                case ENABLED:
                    g.writeString("enabled");
                    return;
                // OTHER is the only case left, so it is written as "other".
                default:
                    g.writeString("other");
                    return;
            }
        }

        @Override
        public ToggleState deserialize(JsonParser p) {
            try {
                boolean collapsed;
                String tag;
                // A bare string is the collapsed form: the tag is read and the parser moves past
                // it.
                if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
                    collapsed = true;
                    tag = StoneSerializer.getStringValue(p);
                    p.nextToken();
                } else {
                    collapsed = false;
                    StoneSerializer.expectStartObject(p);
                    // In the object form the tag field is read first; a missing one fails just
                    // below.
                    tag = CompositeSerializer.readTag(p);
                }
                if (tag == null) {
                    throw new JsonParseException(p, "Required field missing: .tag");
                }
                // Unknown tags, and "other" itself, map to OTHER instead of failing.
                ToggleState value = "disabled".equals(tag) ? ToggleState.DISABLED : "enabled".equals(tag) ? ToggleState.ENABLED : ToggleState.OTHER;
                if (!collapsed) {
                    // Fields beside the tag are skipped so the parser ends after the closing
                    // brace.
                    StoneSerializer.skipFields(p);
                    StoneSerializer.expectEndObject(p);
                }
                return value;
            } catch (Throwable thrown) {
                // Parse errors, including the JsonParseException above, leave unwrapped although
                // the method declares none.
                throw rethrowUnchecked(thrown);
            }
        }

        // Rethrows checked parser exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // The cast to T is erased, so the original throwable is thrown as is; the
            // RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    }
}
