package app.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All values live in the inherited Bundle; the action type is stored there as a string under the
 * key below.
 */
public final class ShareOpenGraphAction extends
        ShareModel<ShareOpenGraphAction, ShareOpenGraphAction.ShareOpenGraphActionBuilder> {

    ShareOpenGraphAction(Parcel in) {
        super(in);
    }

    private ShareOpenGraphAction(ShareOpenGraphActionBuilder builder) {
        super(builder);
    }

    public String getActionType() {
        return getString(ShareOpenGraphActionBuilder.ACTION_TYPE_KEY);
    }

    /**
     * Provides a builder to construct ShareOpenGraphAction models.
     */
    public static final class ShareOpenGraphActionBuilder extends
            ShareModelBuilder<ShareOpenGraphAction, ShareOpenGraphActionBuilder> {

        /**
         * getActionType and setActionType both use this key, so a copied bundle already carries
         * the type.
         */
        private static final String ACTION_TYPE_KEY = "og:type";

        /**
         * Reads in a ShareOpenGraphAction from a Parcel.
         * @param parcel The Parcel object to read from.
         * @return The builder object for chaining.
         */
        ShareOpenGraphActionBuilder readFromParcel(Parcel parcel) {
            // Expects the model written with writeParcelable, as ShareVideo does. A null entry
            // reads back as null, and copyFrom then leaves the builder unchanged, so build gives
            // an empty action.
            ShareOpenGraphAction model = parcel.readParcelable(
                    ShareOpenGraphAction.class.getClassLoader());
            return this.copyFrom(model);
        }

        /**
         * Sets the action type.
         * @param actionType The action type.
         * @return The builder.
         */
        public ShareOpenGraphActionBuilder setActionType(String actionType) {
            return this.putString(ACTION_TYPE_KEY, actionType);
        }

        /**
         * Copies values from an existing ShareOpenGraphAction.
         * @param model The model to copy values from.
         * @return The builder.
         */
        public ShareOpenGraphActionBuilder copyFrom(ShareOpenGraphAction model) {
            if (model == null) return this;
            // putAll copies every bundle entry, the type included; setActionType then writes the
            // same value again.
            return super.putAll(model).setActionType(model.getActionType());
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }

    public static final Parcelable.Creator<ShareOpenGraphAction> CREATOR =
            new Parcelable.Creator<ShareOpenGraphAction>() {
                public ShareOpenGraphAction createFromParcel(Parcel in) {
                    return new ShareOpenGraphAction(in);
                }

                public ShareOpenGraphAction[] newArray(int size) {
                    return new ShareOpenGraphAction[size];
                }
            };
}
