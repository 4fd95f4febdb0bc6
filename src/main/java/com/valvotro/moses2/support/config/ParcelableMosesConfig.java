package com.valvotro.moses2.support.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A config snapshot that crosses processes: a copy of the given Bundle, written to a Parcel as
 * that Bundle.
 */
public final class ParcelableMosesConfig extends BaseMosesConfig implements Parcelable {

    public static final Creator<ParcelableMosesConfig> CREATOR = new Creator<ParcelableMosesConfig>() {
        @Override
        public ParcelableMosesConfig createFromParcel(Parcel source) {
            // The class loader of this library, so Parcelable values written by it can be read back.
            return new ParcelableMosesConfig(source.readBundle(ParcelableMosesConfig.class.getClassLoader()));
        }

        @Override
        public ParcelableMosesConfig[] newArray(int size) {
            return new ParcelableMosesConfig[size];
        }
    };

    public ParcelableMosesConfig(Bundle bundle) {
        super();
        getBundle$moses_support_release().putAll(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(getBundle$moses_support_release());
    }
}
