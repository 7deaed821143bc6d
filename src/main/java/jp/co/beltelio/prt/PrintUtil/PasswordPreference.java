package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import e.a.a.a.c_2;

class PasswordPreference extends EditTextPreference {
	public PasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String b(String defaultValue) {
		String value = super.b(defaultValue);
		// Values equal to the default are returned untransformed; anything else is passed through
		// c_2.a.
		if ((value != null) && !value.equals(defaultValue)) {
			value = new c_2().a(value);
		}
		return value;
	}

	@Override
	protected boolean c(String value) {
		// The value is transformed by c_2.b before it is stored.
		value = new c_2().b(value);
		return super.c(value);
	}

	@Override
	public CharSequence m() {
		CharSequence value = super.m();
		if (value != null) {
			// Masks the shown text with the password transformation.
			value = PasswordTransformationMethod.getInstance().getTransformation(value, null);
		}
		return value;
	}
}
