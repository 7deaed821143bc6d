/*
 * Edit dialog for text preferences that shapes its field by the preference key passed in through
 * newInstance. When the dialog view is bound, it reads that key and picks a setup. Page-range and
 * copy-count keys get digit-only input with a length cap. Certification keys get a single custom
 * filter, some with a password input type. Keys it does not know keep the default field.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreferenceDialogFragmentCompat;

public class PreferenceInputFragment extends EditTextPreferenceDialogFragmentCompat {
	/**
	 * Stores the key under "key", which onBindDialogView reads back, so instances made any other
	 * way lack the argument it needs.
	 */
	public static PreferenceInputFragment newInstance(String key) {
		PreferenceInputFragment pif = new PreferenceInputFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString("key", key);
		pif.setArguments(bundle);
		return pif;
	}

	private void configureInput(EditText edit, int len) {
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setMaxLines(1);
		// setFilters replaces any filters already on the field. The digit check runs first, then
		// LengthFilter caps the text at len characters, e.g. 4 for a page range.
		edit.setFilters(new InputFilter[]{new DigitsOnlyFilter(this), new InputFilter.LengthFilter(len)});
	}

	@Override
	protected void onBindDialogView(View dialogView) {
		super.onBindDialogView(dialogView);

		String key = (String) getArguments().get("key");
		EditText dialogEdit = (EditText) dialogView.findViewById(android.R.id.edit);
		ValidatingInputFilter inputFilter = null;
		if (key.equals("doc_print_range_start") || key.equals("doc_print_range_end")) {
			configureInput(dialogEdit, 4);
			// Prefills from the shared static value and clears it straight away, so that value is
			// used by one dialog only.
			dialogEdit.setText(PrintRangePreferenceActivity.emptyString);
			PrintRangePreferenceActivity.emptyString = "";
		} else if (key.equals("print_page_copies") || key.equals("doc_print_page_copies")) {
			configureInput(dialogEdit, 2);
		} else if (key.equals("certification_userid")) {
			inputFilter = new QueueNameValidator();
		} else if (key.equals("certification_password")) {
			dialogEdit.setInputType(129); // text password
			inputFilter = new DescriptionValidator();
		} else if (key.equals("certification_domain")) {
			inputFilter = new PrinterNameInputFilter();
		} else if (key.equals("certification_accoutid")) {
			inputFilter = new PrinterNameValidator();
		} else if (key.equals("certification_acip")) {
			inputFilter = new PrinterNameValidator2();
		} else if (key.equals("certification_acep")) {
			// 18 is the number class with the password variation, so digits are typed hidden.
			dialogEdit.setInputType(18);
			inputFilter = new PrinterNameValidator3();
		}

		// Only the certification keys set inputFilter, and it replaces every filter on the field,
		// so no length cap applies to them.
		if (inputFilter != null) {
			dialogEdit.setFilters(new InputFilter[]{inputFilter});
		}
	}

	@Override
	public void onPause() {
		// Closes the dialog on every pause, before the superclass pause runs.
		dismiss();
		super.onPause();
	}
}
