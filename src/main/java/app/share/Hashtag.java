package app.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel form is one string; the Parcel constructor must read exactly what writeToParcel
 * writes.
 */
public class Hashtag implements Parcelable {
	
    private final String hashtag;

    Hashtag(Parcel in) {
        hashtag = in.readString();
    }

    /**
     * Copies the builder's current value, so the builder can be changed or reused after build.
     */
    private Hashtag(HashtagBuilder builder) {
       hashtag = builder.hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.hashtag);
    }

    public static final Parcelable.Creator<Hashtag> CREATOR =
            new Parcelable.Creator<Hashtag>() {
                public Hashtag createFromParcel(Parcel in) {
                    return new Hashtag(in);
                }

                public Hashtag[] newArray(int size) {
                    return new Hashtag[size];
                }
            };

    /**
     * Builder class for {@link Hashtag} objects.
     */
    public static class HashtagBuilder {

        private String hashtag;

        /**
         * Constructor for HashtagBuilder.
         */
        public HashtagBuilder() { }

        /**
         * Reads in a hash tag value from a Parcel.
         * @param parcel The Parcel object to read from.
         * @return The builder object for chaining.
         */
        HashtagBuilder readFromParcel(Parcel parcel) {
            // Expects the Hashtag written with writeParcelable, which records the class before the
            // data, not by writeToParcel alone.
            Hashtag hashtag = parcel.readParcelable(
                    Hashtag.class.getClassLoader());
            return this.copyFrom(hashtag);
        }

        /**
         * Copies hash tag values from a Hashtag model to a Builder allowing
         * a user to override specific values.
         * @param model The hash tag model object to copy values from.
         * @return The Builder, for chaining.
         */
        public HashtagBuilder copyFrom(Hashtag model) {
            // A null model leaves the builder unchanged, so a null read from a parcel builds with
            // the previous or null tag.
            if (model == null) return this;
            return this.setHashtag(model.getHashtag());
        }

        /**
         * Sets the hash tag associated with the hash tag model.
         * @param hashtag The hash tag.
         * @return The Builder, for chaining.
         */
        public HashtagBuilder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        /**
         * Each call makes a new Hashtag from the current value; the builder can be reused.
         */
        public Hashtag build() {
            return new Hashtag(this);
        }
    }
	
	
}
