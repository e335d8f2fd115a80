/*
 * Robolectric tests of the referrer-code page. They cover how it shows an existing referrer, the
 * checks and server round trip when a code is submitted, and filling the code from the QR scanner.
 * After each test the shared user id and referrer go back to "" and "0", since tests change these
 * statics. The scan test drives ScanningCodeActivity with hand-built preview frames, then brings
 * the referrer page back to the front so that it takes up the sticky broadcast.
 */
package com.fendafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.fendafen.common.Constants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddUserFidActivityTest {

	@After
	public void signOut() {
		Constants.mId = "";
		Constants.mFid = "0";
	}

	private static AddUserFidActivity open() {
		return Robolectric.buildActivity(AddUserFidActivity.class).setup().get();
	}

	private static void submit(AddUserFidActivity activity, String code) {
		((EditText) activity.findViewById(R.id.invitation_code_edit)).setText(code);
		activity.findViewById(R.id.complete_recommend_code_btn).performClick();
	}

	@Test
	public void existingReferrerIsShownDisabled() {
		// A referrer other than "0" is set before the page opens, so the page starts with it
		// filled in and locked.
		Constants.mFid = "u42";
		AddUserFidActivity activity = open();
		EditText code = activity.findViewById(R.id.invitation_code_edit);
		Button button = activity.findViewById(R.id.complete_recommend_code_btn);
		assertEquals("u42", code.getText().toString());
		assertFalse(code.isEnabled());
		assertFalse(button.isEnabled());
		assertEquals("已有推荐人", button.getText().toString());
	}

	@Test
	public void submitChecksTheCodeThenSendsIt() throws Exception {
		// A unique signed-in id, which is then reused as the code to reach the own-code check.
		Constants.mId = "u" + System.nanoTime();
		AddUserFidActivity activity = open();
		submit(activity, "");
		assertEquals("你还没有输入推荐码！", ShadowToast.getTextOfLatestToast());
		// An empty code is checked first, then a code equal to the user's own id.
		submit(activity, Constants.mId);
		assertEquals("不能使用自己的推荐码作为自己的推荐人！", ShadowToast.getTextOfLatestToast());
		submit(activity, "u7");
		Waits.until(() -> "推荐码提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit opens MyActivity.
		assertEquals(MyActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedSubmitAsksToRetry() throws Exception {
		// signed out: no user id, which the server refuses
		submit(open(), "u7");
		Waits.until(() -> "推荐码提交失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scannedCodeFillsTheField() throws Exception {
		ActivityController<AddUserFidActivity> page = Robolectric.buildActivity(AddUserFidActivity.class).setup();
		AddUserFidActivity activity = page.get();
		activity.findViewById(R.id.get_invitation_code_text).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScanningCodeActivity.class.getName(), intent.getComponent().getClassName());
		// The scanner gets flag "3", the value that makes it broadcast the code.
		assertEquals("3", intent.getStringExtra("flag"));
		// The page is paused while the scanner is in front; resuming it later is what lets it pick
		// up the sticky broadcast.
		page.pause();
		ActivityController<ScanningCodeActivity> scanning = Robolectric.buildActivity(ScanningCodeActivity.class, intent).setup();
		ScanningCodeActivity scanner = scanning.get();
		// The camera is read from the scanner's private field, since onResume opened it during
		// setup.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// An NV21 frame is width*height luma bytes plus half as many chroma bytes, e.g. a 640 by
		// 480 preview gives 460800 bytes; all 255 makes a plain white frame with no code.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		// A frame without a code leaves the scanner open.
		assertFalse(scanner.isFinishing());

		// The QR code is drawn only into the luma plane at full preview size, with dark modules as
		// 0 and light ones as 255.
		BitMatrix code = new QRCodeWriter().encode("u2024", BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A decoded frame finishes the scanner.
		assertTrue(scanner.isFinishing());
		// The scanner is paused before the page resumes, then destroyed, and the main looper is
		// run so the broadcast arrives before the field is read.
		scanning.pause();
		page.resume();
		scanning.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("u2024", ((EditText) activity.findViewById(R.id.invitation_code_edit)).getText().toString());
	}
}
