/*
 * Tests the profile page as it is reached from the find tab's login entry. setUp clears
 * FileProvider's cached roots and answers the profile read and every update. It stores uid 7 with
 * auto-login, follows the intent the entry starts, and waits until the user name shows. The tests
 * cover the fields shown and edits of gender, address and birthday, each sent in one update
 * carrying all three. They also cover the avatar path from album or camera through cropping to a
 * successful or failed upload.
 */
package cn.lorvaria.phoneassist.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalProxy;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AddressData;
import cn.lorvaria.phoneassist.fragment2.FindFragment;
import cn.lorvaria.phoneassist.usermanager.avatar.AvatarPicker;

import com.wheel.widget.WheelView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 个人资料: the profile of the user logged in, opened from the "find" tab; every edit sends the
 * gender, birthday and address together.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoPageTest {
	/**
	 * Records every URL sent through its queue; updateWith and the request counts read it.
	 */
	private LocalNetwork net;
	private UserInfoPage page;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps the roots of the first files directory it saw; each test has its own.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0).edit()
				.putInt("uid", 7).putBoolean("isAutoLogin", true).commit();
		// Answers match by substring of the URL. Gender '2' is shown as 女, and the address holds
		// province, city and county separated by spaces.
		net.answer("getUserinfo/uid/7/", "{uid:'7',username:'小明',email:'xm@mail.example',facial:'',gender:'2',"
				+ "birthday:'1990-05-07',address:'北京市 市辖区 东城区'}");
		// Every update is answered with status 1, which the page reports with the toast 资料修改成功.
		net.answer("setUserInfo", "{status:1}");

		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		FindFragment find = new FindFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
		// With a uid and auto-login stored, this entry starts UserInfoPage, as the next check
		// confirms. The intent is then used to build the page under test.
		find.getView().findViewById(R.id.layout_menu_login).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(UserInfoPage.class.getName(), open.getComponent().getClassName());
		page = Robolectric.buildActivity(UserInfoPage.class, open).setup().get();
		// Waiting for the name ensures the profile answer has been applied before any test reads
		// or edits a field.
		LocalNetwork.idleUntil(() -> "小明".equals(text(R.id.tv_userinfo_Username)));
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The profile update last sent, waited for until it carries the given part. */
	private String updateWith(String part) throws Exception {
		LocalNetwork.idleUntil(() -> net.urls.stream().anyMatch(u -> u.contains("setUserInfo") && u.contains(part)));
		return net.urls.stream().filter(u -> u.contains("setUserInfo")).reduce((a, b) -> b).get();
	}

	@Test
	public void theProfileShowsWhatTheServerHolds() {
		assertEquals("xm@mail.example", text(R.id.tv_userinfo_email));
		assertEquals("女", text(R.id.tv_userinfo_sexinfo));
		assertEquals("1990-05-07", text(R.id.tv_userinfo_birthinfo));
		assertEquals("北京市 市辖区 东城区", text(R.id.tv_userinfo_cityinfo));
	}

	@Test
	public void aNewGenderOrAddressIsSentWithTheOtherFields() throws Exception {
		page.findViewById(R.id.rl_userinfo_sex).performClick();
		// Item 0 of the gender dialog is 男; picking it shows it at once and sends an update.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("男", text(R.id.tv_userinfo_sexinfo));
		String sent = updateWith("sex=%E7%94%B7");
		// The update sends uid, then sex, birthday and address in that order. The unchanged
		// birthday and address are resent, and the spaces in the address are form-encoded as '+'.
		assertTrue(sent, sent.contains("uid=7&sex=%E7%94%B7&birthday=1990-05-07&address="
				+ "%E5%8C%97%E4%BA%AC%E5%B8%82+%E5%B8%82%E8%BE%96%E5%8C%BA+%E4%B8%9C%E5%9F%8E%E5%8C%BA"));
		LocalNetwork.idleUntil(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// The address wheels: a province fills the city wheel, a city the county wheel, each on its
		// middle entry.
		page.findViewById(R.id.rl_userinfo_city).performClick();
		// The address popup is registered with the application shadow, so it is found there rather
		// than through the page.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WheelView province = (WheelView) pop.getContentView().findViewById(R.id.provice);
		province.setCurrentItem(Arrays.asList(AddressData.PROVINCES).indexOf("广东省"));
		pop.getContentView().findViewById(R.id.tv_submit).performClick();
		assertEquals("广东省 惠州市 博罗县", text(R.id.tv_userinfo_cityinfo));
		// Waiting on the start of the new province in the address tells this second update apart
		// from the gender update before it.
		sent = updateWith("address=%E5%B9%BF%E4%B8%9C");
		assertTrue(sent, sent.contains("sex=%E7%94%B7&birthday=1990-05-07&address="
				+ "%E5%B9%BF%E4%B8%9C%E7%9C%81+%E6%83%A0%E5%B7%9E%E5%B8%82+%E5%8D%9A%E7%BD%97%E5%8E%BF"));
	}

	@Test
	public void theBirthdayPickerStartsOnTheStoredDayAndTakesOnlyPastDays() throws Exception {
		page.findViewById(R.id.rl_userinfo_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0 in the picker: May is 4.
		assertEquals(1990, shadowOf(picker).getYear());
		// The picker is seeded from the stored 1990-05-07, so the month arrives as 4.
		assertEquals(4, shadowOf(picker).getMonthOfYear());
		assertEquals(7, shadowOf(picker).getDayOfMonth());

		// Any date in next year is later than today, so it must be rejected: a toast is shown, the
		// field keeps 1990-05-07, and no update is sent.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, nextYear, 0, 1);
		// Idling the main looper runs work the listener posted, so the toast check below does not
		// run early.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选择年份不能大于当前年份，请重新设置!", ShadowToast.getTextOfLatestToast());
		assertEquals("1990-05-07", text(R.id.tv_userinfo_birthinfo));

		// Month index 2 is March, so 1991, 2, 9 is shown zero-padded as 1991-03-09.
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, 1991, 2, 9);
		assertEquals("1991-03-09", text(R.id.tv_userinfo_birthinfo));
		String sent = updateWith("birthday=1991-03-09");
		// The gender stays the stored 女 and is resent with the new birthday.
		assertTrue(sent, sent.contains("sex=%E5%A5%B3&birthday=1991-03-09&address="));
		// Exactly one update in this test shows the rejected date sent nothing.
		assertEquals(1, net.urls.stream().filter(u -> u.contains("setUserInfo")).count());
	}

	@Test
	public void aCroppedAlbumPictureIsUploadedAsTheAvatar() throws Exception {
		page.findViewById(R.id.rl_userinfo_editer).performClick();
		// Item 0 of the avatar dialog picks from the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(page).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/5")));

		// After the pick, the page starts cropping on the picked URI. The output goes to a
		// FileProvider URI under the app's authority, which is why setUp clears the cached roots.
		ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("content://media/external/images/media/5", crop.intent.getData().toString());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("cn.lorvaria.phoneassist.fileprovider", output.getAuthority());
		// The cropping app writes the picture to the file handed to it.
		try (FileOutputStream out = new FileOutputStream(AvatarPicker.photoFile)) {
			// A 200 by 200 JPEG at quality 90 gives the upload a readable picture.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		try (LocalProxy http = new LocalProxy()) {
			// The upload is answered with status 1 through the proxy, and the recorded URL shows
			// it went to the ucenter host.
			http.answer("/zhushouapi.php", "{status:1}");
			shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
			LocalNetwork.idleUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(http.urls.contains("http://ucenter.vendor.example/zhushouapi.php"));
		}
		// A successful upload sets userImageIschange in preferences.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0)
				.getBoolean("userImageIschange", false));
	}

	@Test
	public void aPhotoFromTheCameraGoesOnToCropping() {
		// The camera permission is granted first; item 1 of the avatar dialog is the camera, and
		// idling lets the capture intent start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
		page.findViewById(R.id.rl_userinfo_editer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes the photo to the file handed to it and returns no data.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Cropping works on the same URI that was handed to the camera as its output.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
	}

	@Test
	public void aFailedAvatarUploadKeepsTheOldAvatarAndSaysSo() throws Exception {
		// The drawable shown before the upload is compared afterwards by identity.
		Drawable before = ((ImageView) page.findViewById(R.id.iv_usercenter_face)).getDrawable();
		page.findViewById(R.id.rl_userinfo_editer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		try (FileOutputStream out = new FileOutputStream(AvatarPicker.photoFile)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The upload server answers nothing but 404.
		try (LocalProxy http = new LocalProxy()) {
			shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
			// Waits for both the failure toast and the latest dialog to be closed, so the check
			// below sees the state after the upload ended.
			LocalNetwork.idleUntil(() -> "头像修改失败".equals(ShadowToast.getTextOfLatestToast())
					&& !ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals("头像修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ((ImageView) page.findViewById(R.id.iv_usercenter_face)).getDrawable());
	}
}
