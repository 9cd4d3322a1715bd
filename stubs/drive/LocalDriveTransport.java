/*
 * Stands in for the Google Drive v3 server, which can't be reached here: an in-process
 * HttpTransport for the real Drive client that keeps each account's files in a folder of this
 * machine (one subfolder per account, <id> holds the content, <id>.json the metadata). Serves what
 * the app calls: files.list (q by name, mimeType and parent; orderBy modifiedTime desc),
 * files.create with metadata only, files.create/update with a resumable upload, and files.get with
 * alt=media (ranged). Used when the system property "drive.local.root" names the folder; the
 * account then comes from the Authorization header set by initializer(..) in place of an OAuth
 * token (which needs Play services).
 */
package drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.util.DateTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalDriveTransport extends HttpTransport {
    public static final String ROOT_PROPERTY = "drive.local.root";
    private static final Pattern TERM = Pattern.compile(
            "(\\w+) = '((?:[^'\\\\]|\\\\.)*)'|'((?:[^'\\\\]|\\\\.)*)' in parents");
    private static final Pattern RANGE = Pattern.compile("bytes[ =](\\d+)-(\\d*)(?:/(\\d+|\\*))?");

    private final File root;
    /** Resumable upload sessions by upload_id: {dir, metadata, file id or null}. */
    private final Map<String, Object[]> sessions = new HashMap<>();

    public LocalDriveTransport(File root) {
        this.root = root;
    }

    /** The local transport when the setting names a folder, else the network transport. */
    public static HttpTransport transport() {
        String root = System.getProperty(ROOT_PROPERTY);
        return root == null ? new NetHttpTransport() : new LocalDriveTransport(new File(root));
    }

    /** With the local transport the selected account's name goes where the OAuth token would. */
    public static HttpRequestInitializer initializer(GoogleAccountCredential credential) {
        if (System.getProperty(ROOT_PROPERTY) == null) return credential;
        String account = credential.getSelectedAccountName();
        return request -> request.getHeaders().setAuthorization("Bearer " + account);
    }

    @Override
    public boolean supportsMethod(String method) {
        return true;
    }

    @Override
    protected LowLevelHttpRequest buildRequest(String method, String url) {
        return new LowLevelHttpRequest() {
            final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

            @Override
            public void addHeader(String name, String value) {
                headers.put(name, value);
            }

            @Override
            public LowLevelHttpResponse execute() throws IOException {
                byte[] body = new byte[0];
                if (getStreamingContent() != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    getStreamingContent().writeTo(out);
                    body = out.toByteArray();
                    if ("gzip".equals(getContentEncoding())) {
                        body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                    }
                }
                String override = headers.get("X-HTTP-Method-Override");
                synchronized (LocalDriveTransport.this) {
                    return serve(override != null ? override : method, new GenericUrl(url), headers, body);
                }
            }
        };
    }

    Response serve(String method, GenericUrl url, Map<String, String> headers, byte[] body) throws IOException {
        String auth = headers.get("Authorization");
        // No token is checked: the text after "Bearer " is taken as the account's folder name,
        // refused only when it is missing, starts with a dot or holds a slash.
        if (auth == null || !auth.startsWith("Bearer ") || auth.startsWith("Bearer .") || auth.contains("/")) {
            return Response.error(401, "Login Required");
        }
        File dir = new File(root, auth.substring(7));
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Can't create " + dir);
        List<String> parts = url.getPathParts();
        String last = parts.get(parts.size() - 1);
        String fileId = "files".equals(last) ? null : last;
        if (url.getFirst("upload_id") != null) {
            return putChunk((String) url.getFirst("upload_id"), headers, body);
        }
        if (parts.contains("upload")) {
            // Simple (media) and multipart uploads, which Drive accepts, get 400 here.
            if (!"resumable".equals(url.getFirst("uploadType"))) return Response.error(400, "Only resumable uploads");
            if (fileId != null && !new File(dir, fileId + ".json").isFile()) return Response.error(404, "File not found: " + fileId);
            String uploadId = UUID.randomUUID().toString().replace("-", "");
            JsonObject meta = body.length == 0 ? new JsonObject() : parse(body);
            sessions.put(uploadId, new Object[]{dir, meta, fileId});
            GenericUrl session = new GenericUrl(url.build());
            session.clear();
            session.put("upload_id", uploadId);
            return new Response(200, new byte[0], null).header("Location", session.build());
        }
        if (fileId == null && "GET".equals(method)) {
            return Response.json(200, list(dir, (String) url.getFirst("q"), (String) url.getFirst("orderBy")));
        }
        if (fileId == null && "POST".equals(method)) {
            return Response.json(200, store(dir, parse(body), null, null));
        }
        File meta = new File(dir, fileId + ".json");
        // Metadata-only updates (PATCH) and deletes, both served by Drive, get 405 here.
        if (!"GET".equals(method)) return Response.error(405, method + " not served");
        if (!meta.isFile()) return Response.error(404, "File not found: " + fileId);
        // files.get returns all stored metadata whatever the fields parameter asks for.
        if (!"media".equals(url.getFirst("alt"))) return Response.json(200, read(meta));
        return media(new File(dir, fileId), headers.get("Range"));
    }

    /** Takes one chunk ("Content-Range: bytes a-b/total"); the last one stores the file. */
    Response putChunk(String uploadId, Map<String, String> headers, byte[] body) throws IOException {
        Object[] session = sessions.get(uploadId);
        if (session == null) return Response.error(404, "No upload session " + uploadId);
        File dir = (File) session[0];
        File part = new File(dir, uploadId + ".part");
        String range = headers.get("Content-Range");
        long total = range == null || range.endsWith("*") ? -1 : Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                out.seek(Long.parseLong(m.group(1)));
                out.write(body);
            }
        } else if (range == null) {
            Files.write(part.toPath(), body);
            total = body.length;
        }
        long received = part.length();
        if (total < 0 || received < total) {
            Response incomplete = new Response(308, new byte[0], null);
            return received == 0 ? incomplete : incomplete.header("Range", "bytes=0-" + (received - 1));
        }
        sessions.remove(uploadId);
        return Response.json(200, store(dir, (JsonObject) session[1], (String) session[2], part));
    }

    /** Writes metadata (merged into the stored one when id is given) and moves content in. */
    JsonObject store(File dir, JsonObject changes, String id, File content) throws IOException {
        JsonObject meta = id == null ? new JsonObject() : read(new File(dir, id + ".json"));
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            meta.addProperty("id", id);
            meta.addProperty("kind", "drive#file");
            if (!changes.has("mimeType")) meta.addProperty("mimeType", "application/octet-stream");
            if (!changes.has("parents")) meta.add("parents", new JsonArray());
        }
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) meta.add(e.getKey(), e.getValue());
        if (content != null) {
            File target = new File(dir, id);
            if (target.exists() && !target.delete() || !content.renameTo(target)) {
                throw new IOException("Can't store " + target);
            }
            meta.addProperty("size", String.valueOf(target.length()));
        }
        // modifiedTime is always set to now, so a value sent in changes is overwritten, whereas
        // Drive lets clients set it.
        meta.addProperty("modifiedTime", new DateTime(false, System.currentTimeMillis(), 0).toStringRfc3339());
        Files.write(new File(dir, id + ".json").toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
        return meta;
    }

    /** The files matching every "field = 'value'" and "'id' in parents" term of q. */
    JsonObject list(File dir, String q, String orderBy) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        File[] metas = dir.listFiles((d, name) -> name.endsWith(".json"));
        for (File file : metas == null ? new File[0] : metas) {
            JsonObject meta = read(file);
            boolean match = true;
            // Only quoted "field = 'value'" and "'id' in parents" terms are read, and words such
            // as and, or and not are not, so every matched term must hold; other terms, such as
            // trashed = false, are skipped.
            Matcher m = TERM.matcher(q == null ? "" : q);
            while (match && m.find()) {
                if (m.group(1) != null) {
                    JsonElement value = meta.get(m.group(1));
                    match = value != null && unescape(m.group(2)).equals(value.getAsString());
                } else {
                    match = meta.has("parents") && meta.getAsJsonArray("parents").contains(new JsonPrimitive(unescape(m.group(3))));
                }
            }
            if (match) found.add(meta);
        }
        // Other orderBy keys keep the folder's listing order, and pageSize, pageToken and fields
        // are ignored: every match comes back in one page with all its stored metadata, where
        // Drive pages results and by default sends only a few fields.
        if (orderBy != null && orderBy.startsWith("modifiedTime")) {
            found.sort((a, b) -> Long.compare(time(a), time(b)) * (orderBy.endsWith("desc") ? -1 : 1));
        }
        JsonArray files = new JsonArray();
        for (JsonObject meta : found) files.add(meta);
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", files);
        return result;
    }

    /** The content, or the part of it a "Range: bytes=a-b" header asks for (206). */
    Response media(File file, String range) throws IOException {
        byte[] all = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches() || all.length == 0) {
            return new Response(200, all, "application/octet-stream");
        }
        int from = (int) Math.min(Long.parseLong(m.group(1)), all.length);
        int to = m.group(2).isEmpty() ? all.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), all.length - 1);
        if (from > to) return Response.error(416, "Requested range not satisfiable");
        byte[] part = java.util.Arrays.copyOfRange(all, from, to + 1);
        return new Response(206, part, "application/octet-stream")
                .header("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
    }

    static long time(JsonObject meta) {
        return meta.has("modifiedTime") ? DateTime.parseRfc3339(meta.get("modifiedTime").getAsString()).getValue() : 0;
    }

    static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    static JsonObject parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static JsonObject read(File file) throws IOException {
        return parse(Files.readAllBytes(file.toPath()));
    }

    static final class Response extends LowLevelHttpResponse {
        final int status;
        final byte[] body;
        final String type;
        final List<String[]> headers = new ArrayList<>();

        Response(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Response json(int status, JsonObject json) {
            return new Response(status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }

        static Response error(int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            JsonObject json = new JsonObject();
            json.add("error", error);
            return json(code, json);
        }

        Response header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        @Override
        public InputStream getContent() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public String getContentEncoding() {
            return null;
        }

        @Override
        public long getContentLength() {
            return body.length;
        }

        @Override
        public String getContentType() {
            return type;
        }

        @Override
        public String getStatusLine() {
            return "HTTP/1.1 " + status;
        }

        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public String getReasonPhrase() {
            return null;
        }

        @Override
        public int getHeaderCount() {
            return headers.size();
        }

        @Override
        public String getHeaderName(int index) {
            return headers.get(index)[0];
        }

        @Override
        public String getHeaderValue(int index) {
            return headers.get(index)[1];
        }
    }
}
