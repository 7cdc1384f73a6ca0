// Part of the stand-in for the app's backend (replaced by this in-memory server for tests and the
// local start; never built into the app). Splits a multipart/form-data body into its parts.
package backend;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for the multipart bodies the app writes: "--B\r\n", part headers, "\r\n", the raw bytes,
 * "\r\n", and finally "--B--\r\n". Parts are kept in body order, duplicate names included.
 */
public final class Multipart {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)(?:^|;)\\s*boundary\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)");
    private static final Pattern DISPOSITION_PARAM = Pattern.compile("(?i)(?:^|;)\\s*(name|filename)\\s*=\\s*(\"([^\"]*)\"|[^;]*)");

    /** One part of the body. */
    public static final class Part {
        public final String name;
        /** null when the part has no filename parameter (a text part). */
        public final String filename;
        /** null when the part has no Content-Type header. */
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        /** The bytes as UTF-8 text, as the app writes its text parts. */
        public String text() {
            return new String(data, Charset.forName("UTF-8"));
        }

        @Override
        public String toString() {
            return "Part{name=" + name + ", filename=" + filename + ", contentType=" + contentType
                    + ", " + data.length + " bytes}";
        }
    }

    private Multipart() {
    }

    /** The boundary parameter of a Content-Type value (parameter name case-insensitive), or null. */
    public static String boundary(String contentType) {
        if (contentType == null || !contentType.trim().toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return null;
        String b = m.group(2) != null ? m.group(2) : m.group(1);
        return b.isEmpty() ? null : b;
    }

    /**
     * Parses the body. Throws IllegalArgumentException when it is not a well-formed multipart body
     * for this boundary (no opening delimiter, a part without a terminating delimiter, no name...).
     */
    public static List<Part> parse(byte[] body, String boundary) {
        if (boundary == null) throw new IllegalArgumentException("no boundary");
        byte[] delimiter = ("--" + boundary).getBytes(LATIN1);
        byte[] innerDelimiter = ("\r\n--" + boundary).getBytes(LATIN1);
        int pos = indexOf(body, delimiter, 0);
        if (pos != 0 && (pos < 2 || body[pos - 2] != '\r' || body[pos - 1] != '\n')) {
            throw new IllegalArgumentException("no opening delimiter");
        }
        pos += delimiter.length;
        List<Part> parts = new ArrayList<>();
        while (true) {
            if (startsWith(body, pos, "--")) {
                return Collections.unmodifiableList(parts); // closing delimiter
            }
            pos = skipLinearWhitespace(body, pos);
            if (!startsWith(body, pos, "\r\n")) throw new IllegalArgumentException("bad delimiter line");
            pos += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), pos);
            int contentStart;
            String headerBlock;
            if (startsWith(body, pos, "\r\n")) { // part with no headers at all
                headerBlock = "";
                contentStart = pos + 2;
            } else {
                if (headersEnd < 0) throw new IllegalArgumentException("unterminated part headers");
                headerBlock = new String(body, pos, headersEnd - pos, LATIN1);
                contentStart = headersEnd + 4;
            }
            int contentEnd = indexOf(body, innerDelimiter, contentStart);
            if (contentEnd < 0) throw new IllegalArgumentException("unterminated part");
            parts.add(part(headerBlock, copy(body, contentStart, contentEnd)));
            pos = contentEnd + innerDelimiter.length;
        }
    }

    private static Part part(String headerBlock, byte[] data) {
        String name = null;
        String filename = null;
        String contentType = null;
        boolean disposition = false;
        for (String line : headerBlock.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String header = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (header.equals("content-disposition")) {
                disposition = true;
                Matcher m = DISPOSITION_PARAM.matcher(value);
                while (m.find()) {
                    String v = m.group(3) != null ? m.group(3) : m.group(2).trim();
                    if (m.group(1).equalsIgnoreCase("name")) name = v;
                    else filename = v;
                }
            } else if (header.equals("content-type")) {
                contentType = value;
            }
        }
        if (!disposition || name == null) throw new IllegalArgumentException("part without a name");
        return new Part(name, filename, contentType, data);
    }

    private static int skipLinearWhitespace(byte[] b, int pos) {
        while (pos < b.length && (b[pos] == ' ' || b[pos] == '\t')) pos++;
        return pos;
    }

    private static boolean startsWith(byte[] b, int pos, String s) {
        if (pos < 0 || pos + s.length() > b.length) return false;
        for (int i = 0; i < s.length(); i++) {
            if (b[pos + i] != (byte) s.charAt(i)) return false;
        }
        return true;
    }

    private static int indexOf(byte[] b, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (b[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] copy(byte[] b, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(b, from, out, 0, out.length);
        return out;
    }
}
