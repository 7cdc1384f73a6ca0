package healthcare.jaldazo.com.models.httpClient;

/**
 * An abstracted interface for requesting the resourse.
 */

public interface IRequestInfo {
    /**
     * Returns the absolute url.
     * @return The absolute url, containing the target url.
     */
    String getUrl();
}
