package lorvelio.co.il.httpclient.model;

import lorvelio.co.il.httpclient.data_parts.IParsableIntoStream;

/**
 * One part of a multipart form: the name it is sent under and the part itself.
 */
public class FormData {

    private String key;
    private IParsableIntoStream value;

    public FormData(String key, IParsableIntoStream value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public IParsableIntoStream getValue() {
        return value;
    }
}
