package net.dalridex.down._ring_net;

public class UrlConfig {
    // A link to load at start, if one is given
    public static String _ring_preloadLing = "";
}
