/*
 * Shows the sorting explanation dialog the first time the sorting screen opens, built as an
 * AlertDialog from the dialog_sorting layout. SortingFragment.onResume shows it whenever the
 * stored int under SORTING_DIALOG equals DIALOG_NOT_SHOWED (0). Pressing the dialog button closes
 * it and stores DIALOG_SHOWED (1), so later resumes skip it. onCreateView only disables dismissal
 * by an outside touch.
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
import me.tangle.filters.SortingFragment;

/**
 * It shows Sorting information dialog at first time when the user click the Sorting icon
 * 
 */
public class SortingDialog extends SherlockDialogFragment {
    private SortingFragment fragment;
    private static final String TAG = SortingDialog.class.getSimpleName();
    private TextView button;

    /**
     * The builder and inflater come from the activity this dialog is attached to when the dialog is
     * created.
     */
    public SortingDialog(SortingFragment fragment) {
	super();
	this.fragment = fragment;
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment; a dialog
     * recreated this way has a null fragment field.
     */
    public SortingDialog() {
	super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	super.onCreateDialog(savedInstanceState);
	// Both the builder and the inflater need getActivity(), so this only works while the dialog is
	// attached to an activity.
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_sorting, null);

	builder.setView(v);

	button = (TextView) v.findViewById(R.id.dialog_sorting_button);

	button.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

	    	// The "seen" flag is stored only here, so if the dialog closes without this button,
	    	// SortingFragment.onResume will show it again.
	    	getDialog().dismiss();
	    	saveSortingDialog();

	    }
	});
	
	return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	super.onCreateView(inflater, container, savedInstanceState);
	// Outside touches no longer close the dialog, which steers the user toward the button that
	// records the flag.
	getDialog().setCanceledOnTouchOutside(false);
	return container;

    }

    private void saveSortingDialog() {
	// The key and value are shared with SortingFragment, so its check in onResume and this write
	// must keep using the same constants.
	TangleApplication.getStorage().storeInt(SortingFragment.SORTING_DIALOG, SortingFragment.DIALOG_SHOWED);
    }
}
