/*
 * Contract for objects that write themselves as one multipart/form-data part; all implementors
 * share these line-end and boundary constants.
 */
package lorvelio.co.il.httpclient.data_parts;

import java.io.DataOutputStream;
import java.io.IOException;

public interface IParsableIntoStream {

    String LINE_END = "\r\n";
    String TWO_HYPHENS = "--";
    /**
     * Computed once when the interface is initialized, so every part written during one process
     * run uses the same boundary.
     */
    String BOUNDARY = "apiclient-" + System.currentTimeMillis();

    void parseIntoStream(DataOutputStream outputStream, String name) throws IOException;
}
