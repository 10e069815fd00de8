/*
 * Carries a shared video as a Parcelable: after the ShareContent part it holds an open graph
 * action and a preview property name. The constructor reads the action through the builder's
 * readFromParcel, which copies it into a newly built action, and writeToParcel writes it with
 * writeParcelable in the same position.
 */
package app.share;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShareVideo extends ShareContent<ShareVideo, Object> {
	
    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    ShareVideo(Parcel in) {
        super(in);
        // If a null action was written, readParcelable returns null, copyFrom leaves the builder
        // empty, and build still returns an empty action, so getAction is non-null after
        // unparceling.
        this.action = new ShareOpenGraphAction.ShareOpenGraphActionBuilder()
                .readFromParcel(in)
                .build();
        this.previewPropertyName = in.readString();
    }
    
    public ShareOpenGraphAction getAction() {
        return action;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(this.action, 0);
        out.writeString(this.previewPropertyName);
    }

    public static final Parcelable.Creator<ShareVideo> CREATOR =
            new Parcelable.Creator<ShareVideo>() {
                public ShareVideo createFromParcel(Parcel in) {
                    return new ShareVideo(in);
                }

                public ShareVideo[] newArray(int size) {
                    return new ShareVideo[size];
                }
            };
}
