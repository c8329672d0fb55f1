package cn.lorvaria.phoneassist.cache;

/**
 * One image request: the URL, the callback that gets the bitmap, and the size it is wanted at
 * (-1 for either dimension means no limit). It travels with the disk lookup and the download.
 */
public class CacheRequest {
    private final String url;
    private final ImageCache.ImageCallback callback;
    private final int width;
    private final int height;

    public CacheRequest(String url, ImageCache.ImageCallback callback, int width, int height) {
        this.url = url;
        this.callback = callback;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public ImageCache.ImageCallback getCallback() {
        return callback;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
