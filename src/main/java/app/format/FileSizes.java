package app.format;

import java.util.Locale;

/**
 * File sizes as shown beside attachments and sent with them: "512 B", "12.3 KB", "4.0 MB".
 */
public final class FileSizes {

    private FileSizes() {
    }

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
