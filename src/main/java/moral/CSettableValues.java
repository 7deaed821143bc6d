/*
 * Describes which values one named parameter accepts. The constructor used fixes the kind: any
 * string, an integer or float range, a list of strings, or a true/false pair. Each accessor checks
 * that kind and throws UnsupportedOperationException when called for another kind, so callers must
 * check type() first.
 */
package moral;

import java.util.ArrayList;
import java.util.List;

class CSettableValues implements ISettableValues {
    private final String mName;
    private final ISettableValues.EType mType;

    /**
     * Integer ranges are stored here as floats too and cast back on read. Values are exact only up
     * to a magnitude of 2^24.
     */
    private float mMinimumValue = 0;
    private float mMaximumValue = 0;
    private final List mDiscontinuousValues = new ArrayList<>();
    private boolean mBooleanTrueSettable = false;
    private boolean mBooleanFalseSettable = false;

    /**
     * Any-string kind: only name() and type() can be used.
     */
    CSettableValues(String parameterName) {
        mName = parameterName;
        mType = ISettableValues.EType.ANY_STRING;
    }

    CSettableValues(String parameterName, int minimumValue, int maximumValue) {
        mName = parameterName;
        mType = ISettableValues.EType.CONTINUOUS_INTEGER;
        mMinimumValue = minimumValue;
        mMaximumValue = maximumValue;
    }

    CSettableValues(String parameterName, float minimumValue, float maximumValue) {
        mName = parameterName;
        mType = ISettableValues.EType.CONTINUOUS_FLOAT;
        mMinimumValue = minimumValue;
        mMaximumValue = maximumValue;
    }

    /**
     * Copies the elements, so later changes to the caller's list are not seen here.
     */
    CSettableValues(String parameterName, List discontinuousValues) {
        mName = parameterName;
        mType = ISettableValues.EType.DISCONTINUOUS_STRING;
        mMinimumValue = 0;
        mMaximumValue = 0;
        mDiscontinuousValues.addAll(discontinuousValues);
    }

    /**
     * Each flag says whether that boolean value may be set.
     */
    CSettableValues(String parameterName, boolean trueSettable, boolean falseSettable) {
        mName = parameterName;
        mType = ISettableValues.EType.BOOLEAN;
        mBooleanTrueSettable = trueSettable;
        mBooleanFalseSettable = falseSettable;
    }

    @Override
    public boolean contains(String value) {
        if (mType != ISettableValues.EType.DISCONTINUOUS_STRING) {
            CLog.e("contains() must be called for discontinuous parameter: " + mName);
            throw new UnsupportedOperationException("invalid use");
        }
        // A null value throws instead of returning false.
        if (value == null) {
            CLog.e("value is null");
            throw new NullPointerException("value is null");
        }
        return mDiscontinuousValues.contains(value);
    }

    @Override
    public boolean contains(boolean value) {
        if (mType != ISettableValues.EType.BOOLEAN) {
            CLog.e("contains() must be called for boolean parameter: " + mName);
            throw new UnsupportedOperationException("invalid use");
        }
        if (value) {
            return mBooleanTrueSettable;
        }
        return mBooleanFalseSettable;
    }

    @Override
    public String discontinuousValue(int index) {
        if (mType != ISettableValues.EType.DISCONTINUOUS_STRING) {
            CLog.e("discontinuousValue() must be called for discontinuous parameter: " + mName);
            throw new UnsupportedOperationException("invalid use");
        }
        // Valid indexes run from 0 to numberOfDiscontinuousValues() minus 1, and anything outside
        // that throws.
        if ((index < 0) || (index >= mDiscontinuousValues.size())) {
            CLog.e("invalid parameter for discontinuousValue()");
            throw new IndexOutOfBoundsException("Index: " + index
                    + ", Size: " + mDiscontinuousValues.size());
        }
        return (String)mDiscontinuousValues.get(index);
    }

    @Override
    public boolean isSettable(String value) {
        // Throws for every kind, whatever value is passed.
        throw new UnsupportedOperationException("invalid use");
    }

    @Override
    public float maximumFloatValue() {
        if (mType != ISettableValues.EType.CONTINUOUS_FLOAT) {
            CLog.e("maximumFloatValue() must be called for continuous float parameter: " + mName);
            throw new UnsupportedOperationException("invalid use");
        }
        return mMaximumValue;
    }

    @Override
    public int maximumIntValue() {
        if (mType != ISettableValues.EType.CONTINUOUS_INTEGER) {
            CLog.e("maximumIntValue() must be called for continuous int parameter: " + mName);
            throw new UnsupportedOperationException("invalid use");
        }
        // The cast drops nothing for whole-number ranges stored within float precision.
        return (int)mMaximumValue;
    }

    @Override
    public float minimumFloatValue() {
        if (mType != ISettableValues.EType.CONTINUOUS_FLOAT) {
            CLog.e("minimumFloatValue() must be called for continuous float parameter: " + mName);
            throw new UnsupportedOperationException("invalid use");
        }
        return mMinimumValue;
    }

    @Override
    public int minimumIntValue() {
        if (mType != ISettableValues.EType.CONTINUOUS_INTEGER) {
            CLog.e("minimumIntValue() must be called for continuous int parameter: " + mName);
            throw new UnsupportedOperationException("invalid use");
        }
        return (int)mMinimumValue;
    }

    @Override
    public String name() {
        return mName;
    }

    @Override
    public int numberOfDiscontinuousValues() {
        if (mType != ISettableValues.EType.DISCONTINUOUS_STRING) {
            CLog.e("numberOfDiscontinuousValue() must be called for discontinuous parameter: " + mName);
            throw new UnsupportedOperationException("invalid use");
        }
        return mDiscontinuousValues.size();
    }

    @Override
    public ISettableValues.EType type() {
        return mType;
    }
}
