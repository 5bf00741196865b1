/*
 * Logs in with the "carl" account, which has no birthday, so the login asks for one through a
 * DatePickerDialog. The picked date must reach the backend and the stored user in the same server
 * format. Once it does, the login must finish on HomeActivity.
 */
package me.tangle.intro.login.facebook.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;

import me.tangle.Phone;
import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.tabs.HomeActivity;
import me.tangle.utility.DateTimeUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsertBirthdayDialogTest {

	@Rule
	public final Phone phone = new Phone();

	@Test
	public void anAccountWithoutBirthdayIsAskedForItAndTheDateIsKept() throws Exception {
		phone.account("carl");
		phone.openLoginPage();
		phone.tap(R.id.login_fb_button);

		// android.R.id.button1 is the framework id of the positive button, used here only to find
		// the showing dialog.
		DatePickerDialog picker = (DatePickerDialog) phone.dialog(android.R.id.button1);
		// DatePicker months count from zero, so month 4 is May and the saved date becomes
		// 1985-05-20.
		picker.updateDate(1985, 4, 20);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		phone.settle(500);

		assertEquals(HomeActivity.class, phone.top().getClass());
		assertEquals("1985-05-20", phone.backendUser().getString("birthday"));
		assertEquals("1985-05-20", DateTimeUtility.getBirthdayFromDateServerFormat(TangleApplication.getTangleUser().getBirthday()));
	}
}
