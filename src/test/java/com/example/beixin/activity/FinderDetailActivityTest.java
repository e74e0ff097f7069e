/*
 * Opens the resource detail screen with a resource id and a type, which together pick the page
 * title and the content loaded. The screen has two fragments: a detail page (title, description,
 * web page, attachments) and an answers list. The tests find these fragments by class, lay out
 * their lists by hand, and check the screens each row opens. Other tests cover refusal of a
 * resource owned by another teacher, an empty answers list, and deleting a resource, after which
 * both the course list and a reopened detail no longer find it.
 */
package com.example.beixin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.beixin.TestServer;
import com.example.belvavio.activity.WebViewActivity;
import com.example.belvavio.fragment.FinderAnswerFragment;
import com.example.belvavio.fragment.FinderDetailFragment;
import com.example.belvavio.widget.PhotoPagerActivity;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** One resource: its page, attachments and answer pictures, and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class FinderDetailActivityTest {

    /**
     * The activity is built through setup(), so it is created, started and resumed before it is
     * returned.
     */
    static FinderDetailActivity open(String resourceId, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinderDetailActivity.class)
                .putExtra("resource_id", resourceId).putExtra("type", type);
        return Robolectric.buildActivity(FinderDetailActivity.class, intent).setup().get();
    }

    static View fragmentView(FinderDetailActivity activity, Class<?> type) {
        // Searches the support fragment manager's current fragments and returns the root view of
        // the first one of the given class.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // If no such fragment is attached, the error names the class that was looked for.
        throw new AssertionError("no " + type);
    }

    /**
     * RecyclerView only creates child rows during a layout pass, so lists are measured and laid
     * out at 480 by 4000 px before their children are counted. The height is large enough here for
     * every row to be laid out.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    @Test
    public void showsTheResourceItsAttachmentsAndAnswers() throws Exception {
        FinderListActivityTest.loginAs("t001");
        // Type 3 gives the guide-style title checked next.
        FinderDetailActivity activity = open("R001", 3);
        assertEquals("导学详情", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        final View detail = fragmentView(activity, FinderDetailFragment.class);
        // The detail arrives from the server, so the test waits until the title view has some
        // text.
        TestServer.await(() -> ((TextView) detail.findViewById(R.id.finder_detail_title)).getText().length() > 0);
        assertEquals("函数图像课件", ((TextView) detail.findViewById(R.id.finder_detail_title)).getText().toString());
        assertEquals("函数图像的画法与性质，共 24 页。", ((TextView) detail.findViewById(R.id.finder_detail_desc)).getText().toString());
        // The publishing-user line is hidden for this resource.
        assertEquals(View.GONE, detail.findViewById(R.id.item_publish_user).getVisibility());
        // The web view must have loaded the detail page with the resource id as a query parameter.
        assertEquals("https://service.campus.example/html_data/app/teacher/before_publish/course_guide_detail.jsp?resourceId=R001",
                shadowOf((WebView) detail.findViewById(R.id.finder_detail_webview)).getLastLoadedUrl());

        RecyclerView attachments = detail.findViewById(R.id.finder_detail_attach);
        layout(attachments);
        assertEquals(2, attachments.getChildCount());
        // The second attachment row shows its size with a K suffix.
        assertEquals("320K", ((TextView) attachments.getChildAt(1).findViewById(R.id.item_size)).getText().toString());
        attachments.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("函数图像.ppt", page.getStringExtra("webview_title"));
        // Clicking the first attachment opens WebViewActivity. The file name is passed as the
        // title and the preview address, which names attachment D001 and a page parameter, is
        // passed as the URL.
        assertEquals("http://service.campus.example/html_data/app/preview.jsp?resourceId=D001&fromPage=4", page.getStringExtra("webview_url"));

        // Tapping the toggle collapses the section: its label switches to the expand text and the
        // attachment list is hidden.
        detail.findViewById(R.id.finder_c_layout).performClick();
        assertEquals("展开详情", ((TextView) detail.findViewById(R.id.finder_c)).getText().toString());
        assertEquals(View.GONE, attachments.getVisibility());

        ((ViewPager) activity.findViewById(R.id.finder_list_vp)).setCurrentItem(1);
        // After the pager moves to page 1, the answers fragment's list is awaited until it shows
        // content.
        final MultiRecyclerView answers = fragmentView(activity, FinderAnswerFragment.class).findViewById(R.id.answer_rv);
        TestServer.await(() -> answers.getViewState() == MultiRecyclerView.ViewState.CONTENT);
        layout(answers);
        assertEquals(2, answers.getChildCount());
        answers.getChildAt(1).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), photos.getComponent().getClassName());
        // Clicking the second answer row opens the photo pager with both pictures' paths and
        // position 1.
        assertEquals(Arrays.asList("s001/answers/p1.png", "s001/answers/p2.png"), photos.getStringArrayListExtra("lists"));
        assertEquals(1, photos.getIntExtra("list_position", 0));
    }

    /** A resource of another teacher is refused with the server's message; one without answers shows the empty view. */
    @Test
    public void anotherTeachersResourceIsRefused() throws Exception {
        FinderListActivityTest.loginAs("t001");
        // R002 belongs to another teacher, and the refusal reaches the user as a toast carrying
        // the server's message.
        FinderDetailActivity activity = open("R002", 2);
        assertEquals("练习详情", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TestServer.await(() -> "这不是您的资源".equals(ShadowToast.getTextOfLatestToast()));

        // R101 is t001's own resource but has no answers, so the answers list must reach the EMPTY
        // state.
        final FinderDetailActivity own = open("R101", 2);
        ((ViewPager) own.findViewById(R.id.finder_list_vp)).setCurrentItem(1);
        final MultiRecyclerView answers = fragmentView(own, FinderAnswerFragment.class).findViewById(R.id.answer_rv);
        TestServer.await(() -> answers.getViewState() == MultiRecyclerView.ViewState.EMPTY);
    }

    @Test
    public void deletingClosesThePageAndTheListNoLongerHasIt() throws Exception {
        FinderListActivityTest.loginAs("t001");
        // Type 1 gives the homework title.
        final FinderDetailActivity activity = open("R004", 1);
        assertEquals("作业详情", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        final View detail = fragmentView(activity, FinderDetailFragment.class);
        // The delete button is only clicked once the detail has loaded.
        TestServer.await(() -> ((TextView) detail.findViewById(R.id.finder_detail_title)).getText().length() > 0);

        // Delete asks for confirmation first, and pressing the dialog's positive button sends the
        // request.
        detail.findViewById(R.id.item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful delete finishes the activity, followed by a success toast.
        TestServer.await(activity::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Page 2 of course K02 is the homework list, and it is reloaded from the server, so the
        // deleted resource's title must be gone there too.
        assertFalse(FinderListActivityTest.titles(FinderListActivityTest.page(FinderListActivityTest.open("K02"), 2)).contains("习题 3.2 第 5 题。"));

        open("R004", 1);
        // Reopening the deleted id shows the server's not-found message as a toast.
        TestServer.await(() -> "没有这个资源".equals(ShadowToast.getTextOfLatestToast()));
    }
}
