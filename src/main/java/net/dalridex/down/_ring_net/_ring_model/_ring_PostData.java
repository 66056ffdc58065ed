/*
 * Gson model of one post that maps only its music object: cover and audio links plus author, title
 * and album text, which the load screen shows and writes into downloaded files.
 */
package net.dalridex.down._ring_net._ring_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ring_PostData {

    @Expose
    @SerializedName("music")
    public Music music = new Music();

    /**
     * Any field whose key is absent stays null.
     */
    public static class Music {
        @Expose
        @SerializedName("coverThumb")
        public String coverThumb;

        @Expose
        @SerializedName("playUrl")
        public String playUrl;

        @Expose
        @SerializedName("coverLarge")
        public String coverLarge;

        @Expose
        @SerializedName("authorName")
        public String authorName;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("album")
        public String album;
    }
}
