package res;

import com.quanenia.mtroboassessment.R;

/**
 * Integer resource ids the app reads, one field per resource of the same name.
 */
public final class IntegerRes {
    public static final int max_file_size_mb = R.integer.max_file_size_mb;
    public static final int max_video_size_mb = R.integer.max_video_size_mb;
    public static final int maxFileSizeRes = R.integer.maxFileSizeRes;
    public static final int maxVideoSizeRes = R.integer.maxVideoSizeRes;
    public static final int pdf_icon_size = R.integer.pdf_icon_size;
    public static final int solution_icon_size = R.integer.solution_icon_size;
    public static final int vnotes_minimum_position = R.integer.vnotes_minimum_position;
}
