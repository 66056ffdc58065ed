package net.dalridex.down._ring_net;

public class UrlConfig {
    // The link that _ring_LoadMediaFragment._ring_preloadLink loads
    public static String _ring_preloadLink = "";
}
