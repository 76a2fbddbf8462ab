/*
 * Drives the app's video module under Robolectric: it opens the Videos screen from the manage
 * screen of the cafe home, adds URLs through the add screen, deletes rows through the contextual
 * action bar and its confirm dialog, and saves. Each test checks the list on screen and, after the
 * save toast, the JSON kept in Utility.moduleLists under "videos". The add helper passes the add
 * screen's result back to the list by hand, because each activity is built separately. The last
 * test checks that the older video screen shows what the newer one saved.
 */
package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.engage.ops.activity.AddNewVideoAcitivity;
import com.cisco.engage.ops.activity.VideoActivity;
import com.cisco.engage.ops.activity.YouTubeVideosActivity;
import com.cisco.engage.ops.util.Utility;
import com.cisco.engage.ops.util.VideoPojo;
import com.ralnodor.wifiengage.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Before
    public void start() throws Exception {
        // The tests depend on this: each expects the two starting videos, cafe01 and cafe02, even
        // though other tests delete or save some.
        freshStart();
    }

    private static VideoActivity videos() {
        click(SplashPageTest.manage(cafeHome()), "Videos");
        return next(VideoActivity.class);
    }

    /** Adds a video URL the way the user does: the add menu, the URL, the add menu item. */
    private static void add(VideoActivity videos, String url) {
        // The intent fired by the add item is kept so that the add screen is built from it and the
        // result is matched to the same request.
        shadowOf(videos).clickMenuItem(R.id.addvideo);
        Intent request = nextIntent();
        AddNewVideoAcitivity add = Robolectric.buildActivity(AddNewVideoAcitivity.class, request).setup().get();
        type(add, R.id.video_add, url);
        shadowOf(add).clickMenuItem(R.id.addurl);
        // The add screen finishes only when its field holds text, as
        // theAddScreenReturnsTheUrlAndStaysOpenWhenEmpty shows.
        assertTrue(add.isFinishing());
        // Hands the add screen's result code and intent to the list screen in place of the result
        // Android would deliver.
        shadowOf(videos).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> true);
    }

    /**
     * Reads the shown row view, not the adapter; ListView.getChildAt counts only rows that are
     * laid out, so a position off screen gives null here.
     */
    private static String url(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.videoUrl)).getText().toString();
    }

    @Test
    public void videosShowThumbnailsAndAreAddedDeletedAndSaved() throws Exception {
        VideoActivity videos = videos();
        ListView list = (ListView) videos.findViewById(R.id.myGrid);
        assertEquals(2, list.getCount());
        assertEquals("https://www.youtube.com/watch?v=cafe01", url(list, 0));
        // Each thumbnail counts as loaded once its drawable has become a bitmap.
        for (int i = 0; i < 2; i++) {
            ImageView thumbnail = (ImageView) list.getChildAt(i).findViewById(R.id.videopreviewImage);
            waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        }

        // A new video goes to the end, so with two stored it lands at position 2.
        add(videos, "https://www.youtube.com/watch?v=new01");
        assertEquals(3, list.getCount());
        assertEquals("https://www.youtube.com/watch?v=new01", url(list, 2));

        // A tap on row 0 opens the contextual action bar with that row picked, and Delete there
        // asks for confirmation first.
        shadowOf(list).performItemClick(0);
        View actionBar = videos.findViewById(android.support.v7.appcompat.R.id.action_context_bar);
        find(actionBar, "Delete").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(2, list.getCount());
        // With cafe01 gone, cafe02 moves to position 0; the adapter is read because the row views
        // may not be laid out again yet.
        assertEquals("https://www.youtube.com/watch?v=cafe02", ((VideoPojo) list.getAdapter().getItem(0)).getVideoUrl());

        click(videos, "Save");
        waitFor(() -> "Zone Configuration Saved".equals(lastToast()));
        // The saved array follows list order, cafe02 then new01, and keeps each URL under
        // youtubeId.
        assertEquals(2, Utility.moduleLists.get("videos").getModifiedObject().getJSONArray("videos").length());
        assertEquals("https://www.youtube.com/watch?v=new01", Utility.moduleLists.get("videos")
                .getModifiedObject().getJSONArray("videos").getJSONObject(1).getString("youtubeId"));
    }

    @Test
    public void fiveVideosSwapTheAddMenuForDeleteAndNoIsHarmless() {
        VideoActivity videos = videos();
        assertNotNull(menu(videos).findItem(R.id.addvideo));
        // Three adds bring the two stored videos up to five, each in a different URL form.
        add(videos, "https://www.youtube.com/watch?v=more01");
        add(videos, "https://youtu.be/more02");
        add(videos, "https://www.youtube.com/watch?vq=hd&v=more03");
        ListView list = (ListView) videos.findViewById(R.id.myGrid);
        // Item 3 is the youtu.be form, which has no v parameter and so gets no image URL; item 4
        // has v after another parameter, and its id more03 still goes into the thumbnail URL.
        assertEquals("", ((VideoPojo) list.getAdapter().getItem(3)).getImageUrl());
        assertEquals("https://i.ytimg.com/vi/more03/mqdefault.jpg", ((VideoPojo) list.getAdapter().getItem(4)).getImageUrl());
        // At five videos the add item leaves the menu and the delete item takes its place.
        assertNull(menu(videos).findItem(R.id.addvideo));
        assertNotNull(menu(videos).findItem(R.id.deleteVideo));

        // The delete menu item checks all five rows at once.
        shadowOf(videos).clickMenuItem(R.id.deleteVideo);
        assertEquals(5, list.getCheckedItemCount());
        find(videos.findViewById(android.support.v7.appcompat.R.id.action_context_bar), "Delete").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering No leaves all five rows in place.
        assertEquals(5, list.getCount());
        waitFor(() -> true);

        // A later choice deletes only what it picks, and below five the add item is back.
        shadowOf(list).performItemClick(1);
        find(videos.findViewById(android.support.v7.appcompat.R.id.action_context_bar), "Delete").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(4, list.getCount());
        // Rows were cafe01, cafe02, more01, more02, more03; deleting row 1 removes cafe02, which
        // moves more01 to position 1.
        assertEquals("https://www.youtube.com/watch?v=more01", ((VideoPojo) list.getAdapter().getItem(1)).getVideoUrl());
        Toolbar actionBar = (Toolbar) videos.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // With four videos the add item is back on the action bar Toolbar.
        assertNotNull(actionBar.getMenu().findItem(R.id.addvideo));
    }

    @Test
    public void theAddScreenReturnsTheUrlAndStaysOpenWhenEmpty() {
        // Built without a launch intent, so the screen is checked alone.
        AddNewVideoAcitivity add = Robolectric.buildActivity(AddNewVideoAcitivity.class).setup().get();
        shadowOf(add).clickMenuItem(R.id.addurl);
        assertFalse(add.isFinishing());
        // An empty field leaves the screen open, and its result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());

        type(add, R.id.video_add, "https://www.youtube.com/watch?v=abc");
        shadowOf(add).clickMenuItem(R.id.addurl);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The typed URL comes back in the videoUrl extra.
        assertEquals("https://www.youtube.com/watch?v=abc", shadowOf(add).getResultIntent().getStringExtra("videoUrl"));
    }

    @Test
    public void theOlderVideoScreenDeletesAndAddsRowsUpToFiveAndSaves() throws Exception {
        VideoActivity videos = videos();
        // After this add and save, the stored list is cafe01, cafe02, short1.
        add(videos, "https://youtu.be/short1");
        click(videos, "Save");
        waitFor(() -> "Zone Configuration Saved".equals(lastToast()));
        // Clears the first save's toast so the later wait sees only the second save.
        ShadowToast.reset();
        YouTubeVideosActivity old = Robolectric.buildActivity(YouTubeVideosActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) old.findViewById(R.id.mainvideoLyt);
        // The older screen lays out one row per saved video.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.selectImg1).performClick();
        // selectImg1 in row 0 removes cafe01's row at once, without a dialog.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            click(old, "Add video");
        }
        assertEquals(5, rows.getChildCount());
        // Five rows hide the add button.
        assertEquals(View.GONE, old.findViewById(R.id.addnewvideo).getVisibility());

        click(old, "Save");
        waitFor(() -> "Zone Configuration Saved".equals(lastToast()));
        JSONArray saved = Utility.moduleLists.get("videos").getModifiedObject().getJSONArray("videos");
        // The three rows added by Add video were never filled in, and the saved array leaves them
        // out: only cafe02 and short1 remain.
        assertEquals(2, saved.length());
        assertEquals("https://www.youtube.com/watch?v=cafe02", saved.getJSONObject(0).getString("youtubeId"));
        assertEquals("https://youtu.be/short1", saved.getJSONObject(1).getString("youtubeId"));
    }
}
