/*
 * Holds the settings for one crop run as immutable values: the largest output width and height,
 * the compression format and quality, the input and output file paths and the image's EXIF data.
 * Callers set everything through the constructor and read it through getters, since there are no
 * setters.
 */
package app.imagecrop;

import android.graphics.Bitmap;

public class CropOptions {

    private Bitmap.CompressFormat mCompressFormat;
    private int mCompressQuality;
    private String mImageInputPath, mImageOutputPath;
    private ExifInfo mExifInfo;
    private int mMaxResultImageSizeX, mMaxResultImageSizeY;

    /**
     * Takes the maximum X and Y sizes first, the EXIF info last. Values are stored as given, with
     * no range check on the quality or the sizes.
     */
    public CropOptions(int mMaxResultImageSizeX, int mMaxResultImageSizeY,
                       Bitmap.CompressFormat compressFormat, int compressQuality,
                       String mImageInputPath, String mImageOutputPath, ExifInfo exifInfo) {
       this.mMaxResultImageSizeX=mMaxResultImageSizeX; this.mMaxResultImageSizeY = mMaxResultImageSizeY;
        mCompressFormat = compressFormat;
        mCompressQuality = compressQuality;
        this.mImageInputPath = mImageInputPath;
        this.mImageOutputPath = mImageOutputPath;
        mExifInfo = exifInfo;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return mCompressFormat;
    }

    public int getCompressQuality() {
        return mCompressQuality;
    }

    public ExifInfo getExifInfo() {
        return mExifInfo;
    }

    public String getImageInputPath() {
        return mImageInputPath;
    }

    public String getImageOutputPath() {
        return mImageOutputPath;
    }

    public int getMaxResultImageSizeX() {
        return mMaxResultImageSizeX;
    }

    public int getMaxResultImageSizeY() {
        return mMaxResultImageSizeY;
    }
}
