/*
 * Carries a shared photo as a Parcelable whose fields are filled only from a Parcel: the
 * ShareMedia part comes first, then bitmap, image URI, user-generated flag and caption.
 * writeToParcel writes these in exactly that order, so any field added or moved has to change both
 * the constructor and writeToParcel together.
 */
package app.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class SharePhoto extends ShareMedia {
	
    private final Bitmap bitmap;
    private final Uri imageUrl;
    private final boolean userGenerated;
    private final String caption;

    SharePhoto(Parcel in) {
        super(in);
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        imageUrl = in.readParcelable(Uri.class.getClassLoader());
        // The flag is stored as one byte: 1 for true, 0 for false, and any nonzero byte reads back
        // as true.
        userGenerated = in.readByte() != 0;
        caption = in.readString();
    }
    
    public Uri getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(bitmap, 0);
        out.writeParcelable(imageUrl, 0);
        // Writes the byte that the constructor reads back into userGenerated.
        out.writeByte((byte) (userGenerated ? 1 : 0));
        out.writeString(caption);
    }

    public static final Parcelable.Creator<SharePhoto> CREATOR =
            new Parcelable.Creator<SharePhoto>() {
                public SharePhoto createFromParcel(Parcel in) {
                    return new SharePhoto(in);
                }

                public SharePhoto[] newArray(int size) {
                    return new SharePhoto[size];
                }
            };	
}
