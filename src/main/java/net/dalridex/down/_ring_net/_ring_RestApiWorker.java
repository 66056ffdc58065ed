/*
 * Fetches a post's page over HTTP on a new thread and finds the script element whose id is
 * __NEXT_DATA__. It cuts out that element's body and parses it with Gson into _ring_BaseResp, then
 * follows props.pageProps.itemInfo.itemStruct down to the post data. Callers get the result
 * through the returned LiveData, which receives one postValue: the data, or null if anything
 * failed.
 */
package net.dalridex.down._ring_net;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.dalridex.down._ring_net._ring_model._ring_BaseResp;
import net.dalridex.down._ring_net._ring_model._ring_PostData;

/**
 * Fetches a post's page and takes its data from the JSON the page embeds.
 */
public class _ring_RestApiWorker {

    private static final String _ring_DATA_START = "<script id=\"__NEXT_DATA__\"";

    /**
     * Loads off the main thread; posts the post data, or null on any failure.
     */
    public LiveData<_ring_PostData> _ring_loadMediaPage(String link) {
        MutableLiveData<_ring_PostData> result = new MutableLiveData<>();
        new Thread(() -> {
            _ring_PostData data = null;
            try {
                String page = _ring_get(link);
                int at = page.indexOf(_ring_DATA_START);
                if (at >= 0) {
                    // The body starts one past the first '>' after the tag. For example, a tag at
                    // 100 whose '>' is at 140 gives a body starting at 141.
                    int start = page.indexOf('>', at) + 1;
                    String json = page.substring(start, page.indexOf("</script>", start));
                    // Only fields marked @Expose are read. If any link in the chain is missing,
                    // this throws and is caught below, so the result stays null.
                    data = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            .fromJson(json, _ring_BaseResp.class).props.pageProps.itemInfo.itemStruct;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.postValue(data);
        }).start();
        return result;
    }

    private static String _ring_get(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter makes the whole stream one token. An empty body makes next()
            // throw, and _ring_loadMediaPage turns that into null.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }
}
