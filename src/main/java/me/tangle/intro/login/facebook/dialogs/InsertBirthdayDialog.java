/*
 * Shows a date picker that starts on today's date and that the back key or an outside tap cannot
 * close. When the user picks a date, it is written as a year-month-day string and converted with
 * DateTimeUtility. The result is stored on the application's user, saved to the device, and sent
 * to the handler as CHECK_BIRTHDAY. On dismissal, the handler gets DISMISS_DIALOG instead, but
 * only if no date was picked. The birthdaySet flag links the two callbacks.
 */
package me.tangle.intro.login.facebook.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.intro.login.facebook.LoginFacebookHandler;
import me.tangle.intro.tutorial.IntroTutorialActivity;
import me.tangle.utility.DateTimeUtility;
import me.tangle.utility.HandlerUtility;

public class InsertBirthdayDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    
    /* TAG for LOG */
    private static final String TAG = InsertBirthdayDialog.class.getSimpleName();
    
    /**
     * Set to true in onDateSet and read in onDismiss, which reports a dismissal only while this is
     * still false.
     */
    private boolean           birthdaySet = false;
    
    private LoginFacebookHandler    handler;
    private IntroTutorialActivity   activity;

    /**
     * Leaves handler and activity null, so the messages sent below only reach a handler when the
     * two-argument constructor was used.
     */
    public InsertBirthdayDialog() {
    }

    public InsertBirthdayDialog(LoginFacebookHandler handler, IntroTutorialActivity activity) {
        this.handler = handler;
        this.activity = activity;
        Log.d(TAG, "Dialog insert age CREATION");
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the current date as the default date in the picker
      super.onCreateDialog(savedInstanceState);
      Log.i(TAG, "onCreate Birthday Dialog");
      // The picker's default comes from the device's current calendar date and time zone.
      final Calendar c = Calendar.getInstance();
      int day = c.get(Calendar.DAY_OF_MONTH);
      int month = c.get(Calendar.MONTH);
      int year = c.get(Calendar.YEAR);
      
      // Passing this as the listener routes the chosen date to onDateSet below.
      DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
      datePickerDialog.setTitle(R.string.set_birthday);
     
      
      // Create a new instance of DatePickerDialog and return it
      setCancelable(false);
      return datePickerDialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        
        setBirthdaySet(true);
        String yearString = String.valueOf(year);
        // DatePicker months are zero-based, so one is added. For example, year 1990, month 0, day
        // 5 becomes "1990-1-5", with no zero padding.
        String monthString = String.valueOf(month+1);
        String dayString = String.valueOf(day);
        String birthday = yearString + "-" + monthString + "-" + dayString;
        Log.i(TAG, "DATE INSERT BY USER = " + birthday);
        // The assembled string is parsed by DateTimeUtility.getBirthdayFromServer, and the parsed
        // value replaces the user's birthday.
        TangleApplication.getTangleUser().setBirthday(DateTimeUtility.getBirthdayFromServer(birthday));
        Log.i(TAG, "Saved INSERT birthday DATE = " + TangleApplication.getTangleUser().getBirthday());
        Log.i(TAG, "Saved INSERT birthday STRING = " + DateTimeUtility.getBirthdayFromDateServerFormat(TangleApplication.getTangleUser().getBirthday()));
        
        Log.i(TAG, "Saving the new birthday in the SharedPref.");
        // The birthday is persisted before the handler is notified, and the message carries the
        // stored birthday as read back from the user.
        TangleApplication.getTangleUser().saveToDevice();
        
        HandlerUtility.sendMessage(handler, LoginFacebookHandler.CHECK_BIRTHDAY, TangleApplication.getTangleUser().getBirthday());
        
        Log.d(TAG, "onSet");
    }
    
    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);

        Log.i(TAG, "onDismiss");
        
        Log.i(TAG, "isBirthday set = " + isBirthdaySet());
        // The flag is still false only when the dialog closed without a date being chosen, so only
        // that case sends DISMISS_DIALOG, tagged with this class's simple name.
        if(!isBirthdaySet()) {
            HandlerUtility.sendMessage(handler, LoginFacebookHandler.DISMISS_DIALOG, InsertBirthdayDialog.class.getSimpleName());
        }
    }

    public boolean isBirthdaySet() {
        return birthdaySet;
    }

    public void setBirthdaySet(boolean birthdaySet) {
        this.birthdaySet = birthdaySet;
    } 
}
