package app.post;

/** File name checks for posts. */
public class FileUtils {

    public static boolean isGifUrl(String path) {
        return path.toLowerCase().endsWith(".gif");
    }
}
