/*
 * Signs the "ben" account in and then wipes the user held in memory and the Facebook session. It
 * then reruns the application's onCreate and checks that the name and both photos are reloaded
 * from the device. Finally it checks that the launch lands on HomeActivity.
 */
package me.tangle.intro;

import static org.junit.Assert.assertEquals;

import com.facebook.Session;

import me.tangle.Phone;
import me.tangle.R;
import me.tangle.application.TangleApplication;
import me.tangle.models.TangleUserModel;
import me.tangle.tabs.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Rule
	public final Phone phone = new Phone();

	@Test
	public void aSignedInUserStartsOnHomeWithTheUserReadFromTheDevice() throws Exception {
		phone.account("ben");
		phone.openLoginPage();
		phone.tap(R.id.login_fb_button);
		phone.closeAll();

		// A new process: nothing of the user is in memory until the application starts.
		TangleUserModel user = TangleApplication.getTangleUser();
		// Blanking the name, the photo list and the active session leaves device storage as the
		// only place onCreate can restore them from.
		user.setFirstName(null);
		user.getFacebookUser().getPhotos().clear();
		Session.setActiveSession(null);
		((TangleApplication) RuntimeEnvironment.getApplication()).onCreate();
		// The same user object is checked after onCreate, so the reload fills it in place.
		assertEquals("Ben", user.getFirstName());
		assertEquals(2, user.getFacebookUser().getPhotos().size());

		assertEquals(HomeActivity.class, phone.launch(2100).getClass());
	}
}
