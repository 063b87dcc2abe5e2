/*
 * Holds one upload URL string with a plain getter and setter.
 */
package ac.json;

public class UploadConfigResponse {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
