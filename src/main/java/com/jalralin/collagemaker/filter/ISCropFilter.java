/*
 * A Parcelable holder for a crop: a uri string, a crop rect and the 9 values of an
 * android.graphics.Matrix. Defaults are the full 0..1 rect and the identity matrix; the
 * constructors overwrite them only with non-null arguments. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them: four rect floats, the matrix array, then
 * the uri. The getters return new RectF and Matrix objects, so callers cannot change the stored
 * state.
 */
package com.jalralin.collagemaker.filter;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The crop chosen on the crop screen, passed back to the editor in the intent ("CROP_FILTER"):
 * the photo it crops (its uri), the kept part as a rect in 0..1 units of the photo, and the crop
 * matrix (9 values) the editor shows as the photo's crop info.
 */
public class ISCropFilter implements Parcelable {
    private final RectF mCropRect = new RectF(0f, 0f, 1f, 1f);
    private final float[] mMatrixValues = new float[9];
    private String mUri;

    public ISCropFilter() {
        // Fills the array with identity values, so a crop built without a matrix applies no
        // transform.
        new Matrix().getValues(mMatrixValues);
    }

    public ISCropFilter(String uri, RectF cropRect, Matrix matrix) {
        this();
        mUri = uri;
        if (cropRect != null) {
            mCropRect.set(cropRect);
        }
        if (matrix != null) {
            matrix.getValues(mMatrixValues);
        }
    }

    protected ISCropFilter(Parcel in) {
        mCropRect.set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        // readFloatArray needs the written array to have the same length as this one, 9.
        in.readFloatArray(mMatrixValues);
        mUri = in.readString();
    }

    /**
     * The uri of the cropped photo.
     */
    public String getUri() {
        return mUri;
    }

    /**
     * The kept part of the photo, 0..1 units.
     */
    public RectF getCropRect() {
        // Returns a copy, so callers cannot alter the stored rect through it.
        return new RectF(mCropRect);
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(mMatrixValues);
        return matrix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mCropRect.left);
        dest.writeFloat(mCropRect.top);
        dest.writeFloat(mCropRect.right);
        dest.writeFloat(mCropRect.bottom);
        dest.writeFloatArray(mMatrixValues);
        dest.writeString(mUri);
    }

    public static final Creator<ISCropFilter> CREATOR = new Creator<ISCropFilter>() {
        @Override
        public ISCropFilter createFromParcel(Parcel in) {
            return new ISCropFilter(in);
        }

        @Override
        public ISCropFilter[] newArray(int size) {
            return new ISCropFilter[size];
        }
    };

    @Override
    public String toString() {
        return "ISCropFilter{" + mUri + ", crop=" + mCropRect + "}";
    }
}
