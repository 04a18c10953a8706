/*
 * Tests the profile page against the test server. It covers showing and editing a user's profile,
 * renewing an expired session and repeating the request, going to login when renewal is refused,
 * and replacing the avatar through photo capture, cropping and upload. The open helper waits until
 * either the name field is filled or an activity start is queued, so it returns both when the
 * profile loaded and when the page redirected. choose taps a row in the latest dialog's list,
 * which is how sex and age are picked.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.crop.CropActivity;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.server.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    private static UserInfoActivity open() {
        UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
        // Either condition ends the wait: a filled name means the profile loaded, and a queued
        // start covers the redirect to login; peek leaves that intent queued for the test to read.
        Wait.until(() -> ((EditText) activity.findViewById(R.id.name_edit)).length() > 0
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    private static void choose(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.user_modify_listview);
        // Rows are built from the adapter and their item_layout is clicked, so the index is an
        // adapter position, not a visible child.
        Wait.click(list.getAdapter().getView(row, null, list).findViewById(R.id.item_layout));
    }

    @Test
    public void showsAndEditsTheProfile() {
        LoginActivityTest.login("13800000002", "654321");
        UserInfoActivity activity = open();
        assertEquals("小红", ((EditText) activity.findViewById(R.id.name_edit)).getText().toString());
        TextView sex = activity.findViewById(R.id.sex_no_setting);
        // User 2 starts with no sex set, so the sex label shows the no_setting text.
        assertEquals(activity.getString(R.string.no_setting), sex.getText().toString());

        Wait.click(activity.findViewById(R.id.edit_info));
        // Submitting without a sex is refused with a toast, and the submit button stays visible
        // for another try.
        Wait.click(activity.findViewById(R.id.submit));
        assertTrue(ShadowToast.showedToast("请选择性别"));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.submit).getVisibility());

        Wait.click(activity.findViewById(R.id.sex_show));
        // In both dialogs the saved value is one more than the row picked: row 1 of the sex list
        // stores sex "2", and row 8 of the age list stores age 9, as the server checks below show.
        choose(1);
        Wait.click(activity.findViewById(R.id.age_show));
        choose(8);
        ((EditText) activity.findViewById(R.id.name_edit)).setText("小红红");
        Wait.click(activity.findViewById(R.id.submit));
        Wait.until(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.modify_success)));
        Accounts.User user = Accounts.user(2);
        assertEquals("小红红", user.name);
        assertEquals("2", user.sex);
        assertEquals(9, user.age);
        // The new name also lands in the user_name preference, not only on the server.
        assertEquals("小红红", PreferenceUtils.getPreference(activity, "user_name", ""));
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestRepeated() {
        LoginActivityTest.login("13800000001", "123456");
        String oldSession = AppContext.sessionId;
        // Swaps in a bad session; loading the profile must renew it and still show user 1's name.
        AppContext.sessionId = "expired";
        UserInfoActivity activity = open();
        assertEquals("小明", ((EditText) activity.findViewById(R.id.name_edit)).getText().toString());
        assertNotNull(AppContext.sessionId);
        // The renewed session differs from both the bad value and the one from login, so a new
        // session was issued.
        assertTrue(!"expired".equals(AppContext.sessionId) && !oldSession.equals(AppContext.sessionId));

        // Logging in as user 2 afterwards must show user 2's profile, so the renewal left no trace
        // of user 1's session in place.
        LoginActivityTest.login("13800000002", "654321");
        assertEquals("小红", ((EditText) open().findViewById(R.id.name_edit)).getText().toString());
    }

    @Test
    public void refusedRenewalGoesToLogin() {
        LoginActivityTest.login("13800000001", "123456");
        AppContext.sessionId = "expired";
        // With a bad session and a token the server does not accept, renewal fails; the page must
        // start LoginActivity and clear the stored token to an empty string.
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), AppContext.TOKEN_KEY, "stolen");
        UserInfoActivity activity = open();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PreferenceUtils.getPreference(activity, AppContext.TOKEN_KEY, "x"));
    }

    @Test
    public void newAvatarIsCroppedUploadedAndSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivityTest.login("13800000001", "123456");
        Accounts.User user = Accounts.user(1);
        // Sex and age are preset so the final submit passes the sex check that
        // showsAndEditsTheProfile runs into.
        user.sex = "1";
        user.age = 8;
        UserInfoActivity activity = open();

        Wait.click(activity.findViewById(R.id.add_photo));
        Wait.click(ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_start_video));
        Intent takePhotoIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The photo screen is built from the intent the profile page started, and it in turn asks
        // for an image capture with an output Uri.
        TakePhoto camera = Robolectric.buildActivity(TakePhoto.class, takePhotoIntent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 300x200 single-colour JPEG to the path the capture intent named, as a camera
        // app would.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        // The capture result goes to the photo screen, whose own result code and intent are passed
        // on to the profile page, which then starts the crop screen.
        shadowOf(activity).receiveResult(takePhotoIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        Wait.click(crop.findViewById(R.id.crop_confirm));
        // Confirming the crop must return RESULT_CROP, and that result goes back to the profile
        // page so the submit uploads the cropped image.
        assertEquals(CropActivity.RESULT_CROP, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(cropIntent, CropActivity.RESULT_CROP, shadowOf(crop).getResultIntent());

        Wait.click(activity.findViewById(R.id.submit));
        Wait.until(activity::isFinishing);
        // The stored photo name must be eight digits, a slash, then 1_crop_, a number and .jpg;
        // the user_image preference holds that same name appended to the fixed userphoto base
        // address.
        assertTrue(user.photo, user.photo.matches("\\d{8}/1_crop_\\d+\\.jpg"));
        String photoUrl = PreferenceUtils.getPreference(activity, "user_image", "").toString();
        assertEquals("http://app-res.learnhub.example/userphoto/" + user.photo, photoUrl);
    }
}
