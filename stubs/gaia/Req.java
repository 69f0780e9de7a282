// Stand-in server "gaia": one request as the app sends it, a POST to /2.0/<path> with either an
// application/x-www-form-urlencoded body or a multipart/form-data body (upfile/*), parsed here.
package gaia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

    /** A multipart part that carried a file name. */
    public static class Part {
        public String name;
        public String filename;
        public byte[] bytes;
    }

    /** The path after /2.0/, e.g. "user/join". */
    public final String path;
    /** The state this request works on (the server holds its lock during the handler). */
    public final State state;
    /** The caller, from member_no + session_key; null without a valid session. */
    public State.Member member;

    private final Map<String, String> mFields = new LinkedHashMap<>();
    private final Map<String, Part> mFiles = new LinkedHashMap<>();
    private JsonObject mData;

    Req(String path, State state, String contentType, InputStream body) throws IOException {
        this.path = path;
        this.state = state;
        byte[] bytes = readAll(body);
        String boundary = multipartBoundary(contentType);
        if (boundary != null) {
            parseMultipart(bytes, boundary);
        } else {
            parseForm(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** A text field, or null when it was not sent. */
    public String field(String name) {
        return mFields.get(name);
    }

    /** A text field, or "" when it was not sent. */
    public String text(String name) {
        String value = mFields.get(name);
        return value == null ? "" : value;
    }

    /** All text fields in the order sent (a file part appears as its file name). */
    public Map<String, String> fields() {
        return mFields;
    }

    /** The file part with this name, or null. */
    public Part file(String name) {
        return mFiles.get(name);
    }

    /** The "data" field parsed as a JSON object; an empty object when it is missing. */
    public JsonObject data() {
        if (mData == null) {
            String raw = mFields.get("data");
            JsonElement parsed = raw == null || raw.isEmpty() ? null : JsonParser.parseString(raw);
            mData = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        return mData;
    }

    /** The caller, or a Fail (code 403) when the request carries no valid session. */
    public State.Member needMember() {
        if (member == null) {
            throw new Fail(403, "로그인 정보가 없습니다. 앱을 다시 시작해 주세요.");
        }
        return member;
    }

    /** The request's trid as a number (0 when missing). */
    public int trid() {
        try {
            return Integer.parseInt(text("trid").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void parseForm(String body) throws UnsupportedEncodingException {
        if (body.isEmpty()) {
            return;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            mFields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]*)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION_FILENAME = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static String multipartBoundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    /**
     * Body layout: "--B\r\n" headers "\r\n\r\n" content "\r\n--B\r\n" ... "\r\n--B--".
     */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, dash, 0);
        if (pos < 0) {
            return;
        }
        pos += dash.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            // skip the line break after the boundary
            pos = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headersEnd = indexOf(body, headerEnd, pos);
            if (pos < 2 || headersEnd < 0) {
                return;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, delimiter, contentStart);
            if (contentEnd < 0) {
                return;
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            addPart(headers, content);
            pos = contentEnd + delimiter.length;
        }
    }

    private void addPart(String headers, byte[] content) {
        String disposition = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                disposition = line.substring(colon + 1).trim();
            }
        }
        if (disposition == null) {
            return;
        }
        Matcher nameMatch = DISPOSITION_NAME.matcher(disposition);
        if (!nameMatch.find()) {
            return;
        }
        String name = nameMatch.group(1);
        Matcher fileMatch = DISPOSITION_FILENAME.matcher(disposition);
        if (fileMatch.find()) {
            Part part = new Part();
            part.name = name;
            part.filename = fileMatch.group(1);
            part.bytes = content;
            mFiles.put(name, part);
            mFields.put(name, part.filename);
        } else {
            mFields.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
