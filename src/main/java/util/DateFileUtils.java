package util;

import java.io.File;
import java.util.Date;

/**
 * Dates and files for the licence manager: where content is kept, how a product is released, the
 * time as milliseconds in UTC, and a file's name without its extension.
 */
public final class DateFileUtils {

	public enum StorageType { Removable, Local }

	public enum ReleaseType { P, PR }

	/** Milliseconds since 1970-01-01 UTC. */
	public static long toUtcMillis(Date date) {
		return date.getTime();
	}

	/** "video.mp4" gives "video"; a name without a dot is returned whole. */
	public static String getBaseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
