/*
 * Gson model for a reply nested as props, pageProps, itemInfo and itemStruct. Each level starts as
 * an empty object, so an absent key leaves an empty object rather than null.
 */
package net.dalridex.down._ring_net._ring_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ring_BaseResp {

    @Expose
    @SerializedName(_ring_props)
    public Props props = new Props();

    /**
     * Reused as annotation values below, which must be compile-time constants.
     */
    static final String _ring_props = "props";
    static final String _ring_pageProps = "pageProps";

    public static class Props {
        @Expose
        @SerializedName(_ring_pageProps)
        public PageProps pageProps = new PageProps();
    }

    public static class PageProps {
        @Expose
        @SerializedName("itemInfo")
        public ItemInfo itemInfo = new ItemInfo();
    }

    public static class ItemInfo {
        @Expose
        @SerializedName("itemStruct")
        public _ring_PostData itemStruct = new _ring_PostData();
    }
}
