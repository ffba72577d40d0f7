/*
 * One downloaded post as read from a database row: name, owner, image, video, kind and source
 * address. Its fields are set only in the constructor, and every field except image has a getter.
 */
package ir.jalnomex.xinsta.downloader.example.utils;

public class DownloadItems {
    private String name;
    private String by;
    private String image;
    private String video;
    private String type;
    private String temp_url;

    public DownloadItems(String name, String by, String image, String video, String type, String temp_url) {
        this.name = name;
        this.by = by;
        this.image = image;
        this.video = video;
        this.type = type;
        this.temp_url = temp_url;
    }

    public String getName() {
        return name;
    }

    public String getBy() {
        return by;
    }

    public String getVideo() {
        return video;
    }

    public String getType() {
        return type;
    }

    public String getTemp_url() {
        return temp_url;
    }
}
