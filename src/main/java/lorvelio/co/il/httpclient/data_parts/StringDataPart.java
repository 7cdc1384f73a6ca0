/*
 * Writes one text field of a multipart/form-data body: this part's boundary line, a
 * Content-Disposition header naming the field, a blank line, then the value followed by CRLF.
 */
package lorvelio.co.il.httpclient.data_parts;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class StringDataPart implements IParsableIntoStream {

    private String value;

    public StringDataPart() {
    }

    public StringDataPart(String value) {
        this.value = value;
    }

    /**
     * Returns this so the value can be set in a chained call.
     */
    public StringDataPart setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public void parseIntoStream(DataOutputStream outputStream, String name) throws IOException {
        // Writes only this part's opening delimiter, for example "--apiclient-" plus the
        // millisecond count and CRLF; nothing here closes the body.
        outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        // The empty line separates the part's headers from its value, as the multipart form-data
        // format requires.
        outputStream.writeBytes(LINE_END);

        // The value goes as UTF-8. A null value is written as the text null.
        outputStream.write((value + LINE_END).getBytes(StandardCharsets.UTF_8));
    }
}
