package net.dalridex.down.utils;

public class _ring_StringUtils extends _ring_CommonUtils {
    // strips the "_ring_" marker from the given string
    public static String _ring_prepStr(String src) {
        try {
            // Replaces every occurrence. A null src throws here, is ignored, and null is returned.
            src = src.replace("_ring_", "");
        } catch (Exception ignored) {

        }
        return src;
    }

}
