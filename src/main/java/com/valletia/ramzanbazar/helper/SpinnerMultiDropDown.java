/*
 * Turns a Button into a multi-select picker. create sets the label, may seed the selection from
 * comma-separated text, and attaches a click handler. Each click rebuilds the check flags from the
 * current selection and shows a dialog whose toggles update the selection and the label.
 * getSelectedValues joins the selection back into comma-separated text. The dialog is built with
 * MainContainer.context, so that must be set first.
 */
package com.valletia.ramzanbazar.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashSet;

public class SpinnerMultiDropDown {
	private Button buttonMultiDropDown = null;

	private String[] listArrayValues = null;
	private boolean[] listCheckedValues = null;
	/**
	 * The current selection. Seeded entries may match no option, and after any change its order
	 * comes from a HashSet, not from the order of picking.
	 */
	private ArrayList<CharSequence> listCharSequenceValues = null;
	private int nCheckedCount = 0;

	public SpinnerMultiDropDown(Button multiDropDown,
			String[] passedMultiDropDown) {
		buttonMultiDropDown = multiDropDown;
		listArrayValues = passedMultiDropDown;
		listCharSequenceValues = new ArrayList<CharSequence>();
		listCheckedValues = null;
		nCheckedCount = 0;
	}

	public SpinnerMultiDropDown(Button multiDropDown,
			ArrayList<String> passedMultiDropDown) {
		// Converts the list to an array; a null list throws here.
		this(multiDropDown, passedMultiDropDown.toArray(new String[0]));
	}

	public void create() {
		create(null);
	}

	/**
	 * "Select Ghee" stays on the button only when no values are passed. Parts are stored exactly
	 * as split, spaces included, so only a part equal to an option string shows as checked. A
	 * second call appends again, and onValuesChanged removes the duplicates.
	 */
	public void create(String passedMultiDropDownValues) {
		buttonMultiDropDown.setText("Select Ghee");

		if (passedMultiDropDownValues != null
				&& passedMultiDropDownValues.trim().length() > 0) {
			String[] passedMultiDropDownValuesList = passedMultiDropDownValues
					.split(",");

			for (String data : passedMultiDropDownValuesList) {
				listCharSequenceValues.add(data);
			}

			onValuesChanged();
		}

		buttonMultiDropDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMultiDropDownValues();
			}
		});
	}
	
	/**
	 * Example: a selection of "2" and "13" gives "2,13"; an empty selection gives "". It returns
	 * null only if the join throws.
	 */
	public String getSelectedValues() {
		try {
			String selectedValues = "";

			if (listCharSequenceValues.size() > 0) {
				selectedValues = listCharSequenceValues.get(0).toString();
			}
			for (int i = 1; i < listCharSequenceValues.size(); i++) {
				selectedValues += "," + listCharSequenceValues.get(i);
			}

			return selectedValues;
		} catch (Exception exception) {
			Log.e("Exception", getClass().getName() + ":- "
					+ exception.toString());
		}

		return null;
	}

	private void showMultiDropDownValues() {
		// The flags are rebuilt on every open, so the dialog reflects seeded values and earlier
		// picks.
		nCheckedCount = listArrayValues.length;
		listCheckedValues = new boolean[nCheckedCount];

		for (int i = 0; i < nCheckedCount; i++) {
			listCheckedValues[i] = listCharSequenceValues
					.contains(listArrayValues[i]);
		}

		DialogInterface.OnMultiChoiceClickListener multiClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				if (isChecked) {
					listCharSequenceValues.add(listArrayValues[which]);
				} else {
					listCharSequenceValues.remove(listArrayValues[which]);
				}
				// The dialog was given this array, so it is kept equal to the toggled state.
				listCheckedValues[which] = isChecked;
				onValuesChanged();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainContainer.context);
		builder.setTitle("Select Complaint Sub Type Values");
		builder.setMultiChoiceItems(listArrayValues, listCheckedValues,
				multiClickListener);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * A HashSet removes duplicates before counting. Example: seeded "2,2,5" becomes two entries
	 * and shows "(2 Selected)"; an empty list shows "None".
	 */
	private void onValuesChanged() {
		try {
			String selectionResultText = "None";

			if (listCharSequenceValues.size() > 0) {
				listCharSequenceValues = new ArrayList<CharSequence>(
						new HashSet<CharSequence>(listCharSequenceValues));
				selectionResultText = String.format("(%d Selected)",
						listCharSequenceValues.size());
			}

			buttonMultiDropDown.setText(selectionResultText);
		} catch (Exception exception) {
			Log.e("Exception", getClass().getName() + ":- "
					+ exception.toString());
		}
	}
}
