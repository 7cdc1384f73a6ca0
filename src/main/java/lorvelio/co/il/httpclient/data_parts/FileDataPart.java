/*
 * Writes one file part of a multipart/form-data body: a boundary line, a Content-Disposition
 * header with the form name and file name, a Content-Type header, a blank line, the raw bytes and
 * a line break. TWO_HYPHENS, BOUNDARY and LINE_END come through the IParsableIntoStream interface.
 * The closing boundary of the whole body is not written here.
 */
package lorvelio.co.il.httpclient.data_parts;

import java.io.DataOutputStream;
import java.io.IOException;

import lorvelio.co.il.httpclient.helper_class.HTTPConstants;

public class FileDataPart implements IParsableIntoStream {

    private String fileName;
    private byte[] content;
    private String mimeType;

    /**
     * Only recordings use this one, so the type defaults to audio.
     */
    public FileDataPart(String fileName, byte[] content) {
        this(fileName, content, HTTPConstants.AUDIO_TYPE);
    }

    public FileDataPart(String fileName, byte[] content, String mimeType) {
        this.fileName = fileName;
        this.content = content;
        this.mimeType = mimeType;
    }

    @Override
    public void parseIntoStream(DataOutputStream outputStream, String name) throws IOException {
        outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END);
        outputStream.writeBytes("Content-Type: " + mimeType + LINE_END);
        outputStream.writeBytes(LINE_END);

        outputStream.write(content);
        outputStream.writeBytes(LINE_END);
    }
}
