package me.tangle.intro.login.facebook.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;

import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.intro.Phone;
import me.tangle.tabs.HomeActivity;
import me.tangle.utility.DateTimeUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class InsertBirthdayDialogTest {

	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void anAccountWithoutBirthdayIsAskedForItAndTheDateIsKept() throws Exception {
		phone = new Phone("carl");
		phone.openLoginPage();
		phone.tap(R.id.login_fb_button);

		DatePickerDialog picker = (DatePickerDialog) phone.dialog(android.R.id.button1);
		picker.updateDate(1985, 4, 20);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		phone.settle(500);

		assertEquals(HomeActivity.class, phone.top().getClass());
		assertEquals("1985-05-20", phone.backendUser().getString("birthday"));
		assertEquals("1985-05-20", DateTimeUtility.getBirthdayFromDateServerFormat(TangleApplication.getTangleUser().getBirthday()));
	}
}
