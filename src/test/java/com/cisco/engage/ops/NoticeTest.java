/*
 * Robolectric tests for the notice screen of the café's single zone, reached through
 * SplashPageTest's manage helper and AppDriver. They drive the type and hide-time choices and
 * check what each writes into the notice module's modified JSON in Utility.moduleLists. They also
 * upload images taken through a camera intent or picked through two kinds of content URI. Each
 * flow then checks that a newly built screen restores the saved state. A last test checks
 * NoticeActivity's sample-size calculation with fixed numbers.
 */
package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.cisco.engage.ops.activity.NoticeActivity;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** The device's gallery: answers the file path of any picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before a pick; every query answers with this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor checks a row's length against its columns, so this answers only a
            // one-column projection, such as a file path query.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG.
            return "image/jpeg";
        }

        /**
         * Insert, delete and update do nothing; the tests only read from this provider.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        freshStart();
    }

    private static NoticeActivity notice() {
        // Opens the notice screen from the café home's manage view.
        click(SplashPageTest.manage(cafeHome()), "Notice");
        return next(NoticeActivity.class);
    }

    private static void photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a blank 640 by 480 RGB JPEG with ImageIO, after creating the parent folders, so
        // the app has a real file to decode and upload.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static JSONObject noticeModule() {
        // The notice module's pending JSON, which the screen edits before Save.
        return Utility.moduleLists.get("notice").getModifiedObject();
    }

    /** Waits for the upload to give the notice a new image path. */
    private static String uploaded(String before) {
        // Polls until image.en differs from the given value, since the upload finishes on a
        // background thread; before must be the current path.
        waitFor(() -> !noticeModule().optJSONObject("image").optString("en").equals(before));
        return noticeModule().optJSONObject("image").optString("en");
    }

    @Test
    public void anImageFromTheCameraOrTheGalleryIsUploadedAndShownAgain() throws Exception {
        NoticeActivity notice = notice();
        click(notice, "Image");
        // Choosing the Image type writes "image" at once, without Save.
        assertEquals("image", noticeModule().getString("type"));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_image).getVisibility());

        click(notice, "Camera");
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera: writes a photo to the file the app named in EXTRA_OUTPUT, then
        // delivers RESULT_OK.
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(notice).receiveResult(camera, Activity.RESULT_OK, new Intent());
        String fromCamera = uploaded("");
        assertTrue(fromCamera.startsWith("/files/"));

        click(notice, "Remove image");
        // After Remove image the image area stays visible, so another source can be chosen.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_image).getVisibility());
        click(notice, "Gallery");
        Intent chooser = nextIntent();
        File picked = new File(notice.getCacheDir(), "picked.jpg");
        photo(picked);
        Gallery.path = picked.getPath();
        // Registered under the "media" authority so that the content URI below resolves to the
        // picked file.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(notice).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        String fromGallery = uploaded(fromCamera);
        assertTrue(fromGallery.startsWith("/files/"));
        // The same class serves the downloads documents authority, covering that URI form; the
        // third upload must give a path other than the gallery one.
        Robolectric.setupContentProvider(Gallery.class, "com.android.providers.downloads.documents");
        shadowOf(notice).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/42")));
        assertTrue(uploaded(fromGallery).startsWith("/files/"));

        type(notice, R.id.notice_add, "Live music tonight");
        click(notice, "Save");
        // Save finishes in the background; this toast text marks its end.
        waitFor(() -> "Zone Configuration Saved".equals(lastToast()));
        assertEquals("Live music tonight", noticeModule().getJSONObject("message").getString("en"));

        // A screen built without an intent must restore the image type and load the uploaded image
        // into image_show.
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.notice_type_image)).isChecked());
        ImageView shown = (ImageView) again.findViewById(R.id.image_show);
        waitFor(() -> shown.getDrawable() != null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.notice_image_show).getVisibility());
    }

    @Test
    public void typeAndHideTimeAreWrittenOnChoice() throws Exception {
        NoticeActivity notice = notice();
        assertTrue(((RadioButton) notice.findViewById(R.id.notice_type_text)).isChecked());
        assertTrue(((RadioButton) notice.findViewById(R.id.notice_never_hide)).isChecked());
        assertEquals("Free refills until noon", text(notice, R.id.notice_add));

        click(notice, "Ticker");
        assertEquals("ticker", noticeModule().getString("type"));
        long before = System.currentTimeMillis();
        click(notice, "15 minutes");
        long hideAfter = noticeModule().getLong("hideAfter");
        // hideAfter is an absolute time, the click time plus 15 minutes (900000 ms), so it must
        // lie between the clock before and after the click plus that span.
        assertTrue(hideAfter >= before + 900000L && hideAfter <= System.currentTimeMillis() + 900000L);
        assertEquals("15MIN", noticeModule().getString("hideNoticeType"));

        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.notice_15_minutes)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.notice_type_ticker)).isChecked());
        click(again, "Never");
        // Never stores -1 as hideAfter and "NEVER" as the hide type.
        assertEquals(-1, noticeModule().getLong("hideAfter"));
        assertEquals("NEVER", noticeModule().getString("hideNoticeType"));
    }

    @Test
    public void theSampleSizeIsTheLargestPowerOfTwoAboveTheTarget() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000 by 3000 against a 400 by 300 target gives 8, a 1000 by 3000 image gives 2, and an
        // exact 400 by 300 fit gives 1.
        assertEquals(8, NoticeActivity.calculateInSampleSize(options, 400, 300));
        options.outWidth = 1000;
        assertEquals(2, NoticeActivity.calculateInSampleSize(options, 400, 300));
        options.outWidth = 400;
        options.outHeight = 300;
        assertEquals(1, NoticeActivity.calculateInSampleSize(options, 400, 300));
    }
}
