/*
 * Shows a one-time explanatory dialog about filters, built as an AlertDialog from the
 * dialog_filters layout. Its only button closes the dialog and stores 1 under "filters_dialog" in
 * app storage, recording that the user has seen it. onCreateDialog builds the content, and
 * onCreateView only stops an outside touch from closing the dialog.
 */
package me.tangle.filters.first_use_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.filters.FiltersFragment;

/**
 * It shows filter information dialog at first time when the user click the filter icon
 * 
 */
public class FiltersDialog extends SherlockDialogFragment {
    private FiltersFragment fragment;
    private static final String TAG = FiltersDialog.class.getSimpleName();
    private TextView button;

    /**
     * The builder and inflater come from the activity this dialog is attached to.
     */
    public FiltersDialog() {
	super();
    }

    public FiltersDialog(FiltersFragment fragment) {
	super();
	this.fragment = fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	super.onCreateDialog(savedInstanceState);
	// The builder and inflater both use getActivity(), so this must run while the fragment is
	// attached to an activity.
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_filters, null);

	builder.setView(v);

	button = (TextView) v.findViewById(R.id.dialog_filters_button);

	button.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

	    	// The flag is written only from this click, so closing the dialog any other way leaves
	    	// "filters_dialog" unchanged.
	    	getDialog().dismiss();
	    	saveFilterDialog();

	    }
	});

	return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	super.onCreateView(inflater, container, savedInstanceState);
	// Only touches outside the window are blocked here; this call does not change how the dialog
	// reacts to the back key.
	getDialog().setCanceledOnTouchOutside(false);
	return container;

    }

    private void saveFilterDialog() {
	// The value 1 matches SortingFragment.DIALOG_SHOWED, the same "seen" value the sorting dialog
	// stores.
	TangleApplication.getStorage().storeInt("filters_dialog", 1);
    }
}
