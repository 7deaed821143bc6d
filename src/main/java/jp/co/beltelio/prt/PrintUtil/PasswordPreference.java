package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import jp.co.beltelio.print.XspEncrypt;

class PasswordPreference extends EditTextPreference {
	public PasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultValue) {
		String value = super.getPersistedString(defaultValue);
		// Values equal to the default are returned untransformed; anything else is passed through
		// XspEncrypt.decode.
		if ((value != null) && !value.equals(defaultValue)) {
			value = new XspEncrypt().decode(value);
		}
		return value;
	}

	@Override
	protected boolean persistString(String value) {
		// The value is transformed by XspEncrypt.encode before it is stored.
		value = new XspEncrypt().encode(value);
		return super.persistString(value);
	}

	@Override
	public CharSequence getSummary() {
		CharSequence value = super.getSummary();
		if (value != null) {
			// Masks the shown text with the password transformation.
			value = PasswordTransformationMethod.getInstance().getTransformation(value, null);
		}
		return value;
	}
}
