/*
 * Exercises the profile screen against the test server: filling and saving the form, loading it
 * back, pre-filling it from an intent extra, and changing the photo through the album or the
 * camera followed by a crop. The photo helpers play the other apps' part by feeding results back
 * to the activity and writing the crop output file themselves. Saved profiles are checked by
 * opening a fresh screen and reading what the server returned. The uploaded photo is checked by
 * downloading its URL.
 */
package com.syvorix.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.entity.UserInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Edit the profile, change the photo. */
public class ProfileTest extends ServerTest {

    UserInfoSettingActivity openProfile() throws Exception {
        UserInfoSettingActivity profile = start(UserInfoSettingActivity.class);
        // Waits for the profile request to answer, which shows as userInfo being set.
        await(() -> profile.userInfo != null);
        return profile;
    }

    /** Fills the form: name, school age, sex 女, instruments 吉他 and 架子鼓 from the dialog. */
    void fill(UserInfoSettingActivity profile) {
        type(profile, R.id.user_info_username_editText, "陈老师");
        type(profile, R.id.user_info_school_age_editText, "6");
        click(profile, R.id.radioButton2);
        type(profile, R.id.user_info_introduce_editText, "十年教学");
        click(profile, R.id.textView7);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Items 2 and 6 are the two instruments named above.
        shadowOf(dialog).clickOnItem(2);
        shadowOf(dialog).clickOnItem(6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's confirm callback finish updating the form before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileIsSavedOnServerAndLoadedBack() throws Exception {
        register("13900000001", "pw");
        UserInfoSettingActivity profile = openProfile();
        // A new teacher's school age shows 0.
        assertEquals("0", text(profile, R.id.user_info_school_age_editText));
        click(profile, R.id.top_bar_back_text_btn_right);
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        fill(profile);
        assertEquals("吉他,架子鼓", text(profile, R.id.textView7));
        click(profile, R.id.top_bar_back_text_btn_right);
        awaitToast("保存成功");
        assertEquals(MainActivity.class.getName(), next(profile));
        // Saving sets the saved-profile flag and moves on to the main screen.
        assertTrue(SharedPreHelper.getUserInfoSign());

        UserInfoSettingActivity again = openProfile();
        assertEquals("陈老师", text(again, R.id.user_info_username_editText));
        assertEquals("6", text(again, R.id.user_info_school_age_editText));
        assertEquals("十年教学", text(again, R.id.user_info_introduce_editText));
        assertTrue(((RadioButton) again.findViewById(R.id.radioButton2)).isChecked());
        assertEquals("吉他,架子鼓", text(again, R.id.textView7));
        click(again, R.id.textView7);
        // Reopening the instrument dialog ticks the entries that match the stored ids.
        boolean[] ticked = again.selected;
        assertTrue(ticked[2] && ticked[6] && !ticked[0]);
    }

    @Test
    public void userInfoExtraFillsTheFormWithoutTheServer() {
        UserInfo info = new UserInfo();
        // Sex "1" maps to the first radio button.
        info.setSex("1");
        info.setSchoolAge(3);
        Map<String, Object> piano = new HashMap<>();
        piano.put("id", 1);
        piano.put("name", "钢琴");
        info.setInstruments(Collections.singletonList(piano));
        // The extra replaces the server load, so no account is registered here.
        UserInfoSettingActivity profile = start(UserInfoSettingActivity.class, new Intent().putExtra("userInfo", info));
        assertTrue(((RadioButton) profile.findViewById(R.id.radioButton)).isChecked());
        assertEquals("3", text(profile, R.id.user_info_school_age_editText));
        assertEquals("钢琴", text(profile, R.id.textView7));
        // The integer id 1 comes back as the string "1" in the selected ids.
        assertEquals(Collections.singletonList("1"), profile.selectedIdslist);
    }

    /** Picks a file from the album and returns the crop request that follows. */
    static Intent pickFromAlbum(UserInfoSettingActivity profile) throws Exception {
        click(profile, R.id.change_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = shadowOf(profile).getNextStartedActivity();
        // Item 0 of the photo dialog is the album, which is requested through the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.getAction());
        File picked = File.createTempFile("album", ".jpg");
        // The picked temp file is returned as a file Uri, and the crop request that follows must
        // carry that same Uri.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        return crop;
    }

    /** Writes the crop screen's output and returns the crop result. */
    static void crop(UserInfoSettingActivity profile, Intent crop, byte[] cropped) throws Exception {
        // The crop output is the file Uri named by EXTRA_OUTPUT; writing it here does the crop
        // app's job, so the result intent can stay empty.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), cropped);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void albumPhotoIsCroppedUploadedAndServedBack() throws Exception {
        register("13900000002", "pw");
        UserInfoSettingActivity profile = openProfile();
        fill(profile);
        byte[] cropped = {1, 2, 3, 4, 5};
        crop(profile, pickFromAlbum(profile), cropped);

        click(profile, R.id.top_bar_back_text_btn_right);
        awaitToast("保存成功");
        UserInfoSettingActivity again = openProfile();
        String url = again.userInfo.getPhotoUrl();
        // The photo is served from the test server's file path and must download as exactly the
        // cropped bytes.
        assertTrue(url.startsWith(base + "file/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
    }

    @Test
    public void cancelledCropSavesWithoutPhotoAndFailedUploadSavesNothing() throws Exception {
        register("13900000003", "pw");
        UserInfoSettingActivity profile = openProfile();
        fill(profile);
        // A cancelled crop leaves no photo, yet the profile still saves.
        shadowOf(profile).receiveResult(pickFromAlbum(profile), Activity.RESULT_CANCELED, null);
        click(profile, R.id.top_bar_back_text_btn_right);
        awaitToast("保存成功");

        UserInfoSettingActivity again = openProfile();
        crop(again, pickFromAlbum(again), new byte[]{1});
        // Pointing the upload system property at a missing path makes the photo upload fail.
        System.setProperty("qiniu.upload", base + "gone");
        click(again, R.id.top_bar_back_text_btn_right);
        awaitToast("网络连接异常，请稍后重试！");
        assertFalse(again.isFinishing());
        // The failed upload stops the profile save, so the server still holds an empty photo URL.
        assertEquals("", openProfile().userInfo.getPhotoUrl());
    }

    @Test
    public void failedLoadStillChecksTheFormOnSave() throws Exception {
        UserInfoSettingActivity profile = startWhileServerIsGone(UserInfoSettingActivity.class);
        // The form checks run even when the profile never loaded.
        click(profile, R.id.top_bar_back_text_btn_right);
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoGoesToCrop() throws Exception {
        // External storage is marked as mounted before the camera is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoSettingActivity profile = start(UserInfoSettingActivity.class);
        click(profile, R.id.change_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), new byte[]{1});
        // The camera writes to EXTRA_OUTPUT itself, so its result carries no data and the crop
        // uses that same output Uri.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(photo, crop.getData());
    }
}
