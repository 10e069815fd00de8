package app.share;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

/**
 * All model values sit in one Bundle, which is parceled as a single unit.
 */
public abstract class ShareModel<P extends ShareModel, E extends ShareModel.ShareModelBuilder>
        implements Parcelable {

    private final Bundle bundle;

    ShareModel(Parcel in) {
        // Unparcels with the loader that loaded ShareModelBuilder.
        bundle = in.readBundle(ShareModelBuilder.class.getClassLoader());
    }

    protected ShareModel(ShareModelBuilder<P, E> builder) {
        // Cloned so later puts on the builder do not show in this model.
        bundle = (Bundle) builder.bundle.clone();
    }

    public Object getBundleValue(String key) {
        return bundle.get(key);
    }

    /**
     * Returns a copy; changing it does not change the model.
     */
    public Bundle cloneBundle() {
        return (Bundle) bundle.clone();
    }
    
    public String getString(String key) {
        return bundle.getString(key);
    }
    
    public Set<String> getKeys() {
        return bundle.keySet();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(bundle);
    }

    /**
     * Abstract builder for ShareModels.
     * @param <P> The ShareModel type.
     * @param <E> The builder subclass.
     */
    public static abstract class ShareModelBuilder
            <P extends ShareModel, E extends ShareModelBuilder> {

        private Bundle bundle = new Bundle();

        public ShareModelBuilder() { }

        /**
         * Sets the value for a given key.
         * @param key The key to set the value at.
         * @param value The value the key should hold.
         * @return The builder for method chaining.
         */
        public E putString(String key, String value) {
            this.bundle.putString(key, value);
            // Unchecked cast: each subclass must declare itself as E, or callers get a
            // ClassCastException.
            return (E) this;
        }

        /**
         * Sets all values from a ShareModel instance.
         * @param model The model to copy from.
         * @return The builder for method chaining.
         */
        public E putAll(P model) {
            if (model != null) {
                // A null model is ignored; keys already in the builder are overwritten by the
                // model's values.
                this.bundle.putAll(model.cloneBundle());
            }
            return (E) this;
        }
    }
}
