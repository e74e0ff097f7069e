/*
 * Opens a course's resource list, which pages through a ViewPager with one FinderListFragment per
 * kind. The helpers shared with other tests log in, open the list, wait for a page's first load,
 * and read the titles of its rows. Tab index and the fragment's "type" argument run in opposite
 * directions. The tests cover the tab labels, the row text and the two screens a row opens, paging
 * nine rows at a time with load-more and refresh, and deleting a row both from the list and at the
 * server.
 */
package com.example.beixin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.fragment.FinderListFragment;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.TokenModel;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A course's own resources by kind: the tabs, paging, opening, publishing and deleting a row. */
@RunWith(RobolectricTestRunner.class)
public class FinderListActivityTest {

    /** Logs the teacher in at the stand-in and keeps the token as the login screen does. */
    public static void loginAs(String user) throws Exception {
        StandInServer.start();
        // The empty body creates an anonymous subclass, so send can read the BaseModel<TokenModel>
        // type from its generic superclass.
        TokenModel token = (TokenModel) LoginRoutesTest.send(LoginRoutesTest.login(user, "123456"),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        UserSession.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), token.getToken(), token.getImid());
    }

    static FinderListActivity open(String courseId) {
        // The teacher id is always t001 here, and the title extra is the course name shown at the
        // top of each page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinderListActivity.class)
                .putExtra("course_id", courseId).putExtra("teacher_id", "t001").putExtra("title", "数学");
        return Robolectric.buildActivity(FinderListActivity.class, intent).setup().get();
    }

    /** The page of the kind shown, once its first load has come back. */
    static View page(FinderListActivity activity, int tab) throws Exception {
        ((ViewPager) activity.findViewById(R.id.finder_list_vp)).setCurrentItem(tab);
        // This await's condition is true from the start, and it runs before the fragment list is
        // read.
        TestServer.await(() -> true);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Tab and type run in opposite directions: type = 3 - tab, so tab 0 is type 3, tab 1
            // is type 2 and tab 2 is type 1, matching the types the detail screen receives.
            if (fragment.getArguments().getInt("type") == 3 - tab) {
                final View root = ((FinderListFragment) fragment).rootView;
                // A page counts as loaded only when its list has left the LOADING state and its
                // refresh spinner has stopped.
                TestServer.await(() -> list(root).getViewState() != MultiRecyclerView.ViewState.LOADING
                        && !((SwipeRefreshLayout) root.findViewById(R.id.finder_list_refresh)).isRefreshing());
                return root;
            }
        }
        // Reached only when no attached fragment has the wanted type.
        throw new AssertionError("no page " + tab);
    }

    static MultiRecyclerView list(View page) {
        return page.findViewById(R.id.finder_list_rv);
    }

    /** The titles of the rows laid out. */
    static List<String> titles(View page) {
        RecyclerView list = list(page);
        // The 20000 px height is far above what the rows in these tests need, so all loaded rows
        // are laid out before the children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            // Children without an item_title view add nothing to the result.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void showsTheKindsAndOpensARow() throws Exception {
        loginAs("t001");
        FinderListActivity activity = open("K01");
        // The activity's title is fixed, while the course name appears on each page instead.
        assertEquals("发布任务", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.finder_list_tabs);
        assertEquals("导学", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("作业", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());

        View guides = page(activity, 0);
        assertEquals("数学", ((TextView) guides.findViewById(R.id.finder_list_title)).getText().toString());
        // The guides tab of K01 has a single row.
        assertEquals("[函数图像课件]", titles(guides).toString());
        View row = list(guides).getChildAt(0);
        // The row's second line joins the creator, the creation time and the update time,
        // separated by two spaces.
        assertEquals("王芳  创建于2026-11-20 09:00  更新于2026-11-28 16:30", ((TextView) row.findViewById(R.id.item_desc)).getText().toString());

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("R001", detail.getStringExtra("resource_id"));
        // A row click passes its resource id and its kind, 3 for guides, to the detail screen.
        assertEquals(3, detail.getIntExtra("type", 0));

        // The publish button on the same row opens the publish screen, with extras under different
        // keys: resourceid, courseid, teacherid and publishType.
        row.findViewById(R.id.item_publish).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinderPublshActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("R001", publish.getStringExtra("resourceid"));
        assertEquals("K01", publish.getStringExtra("courseid"));
        assertEquals("t001", publish.getStringExtra("teacherid"));
        assertEquals(3, publish.getIntExtra("publishType", 0));

        // The homework tab of K01 has no rows and shows the empty view.
        assertEquals(MultiRecyclerView.ViewState.EMPTY, list(page(activity, 2)).getViewState());
    }

    /** Nine rows a page, newest first; the short last page turns load-more off; a refresh starts over. */
    @Test
    public void pagesNineAtATime() throws Exception {
        loginAs("t001");
        FinderListActivity activity = open("K01");
        final View exercises = page(activity, 1);
        List<String> first = titles(exercises);
        // The first load returns nine rows out of ten, and the newest row, group 10, is first.
        assertEquals(9, first.size());
        assertEquals("函数练习第 10 组", first.get(0));
        assertTrue(list(exercises).isLoadMoreEnabled());

        // Scrolling to position 9 and laying the list out again brings the end into view, which
        // triggers loading the next page.
        list(exercises).scrollToPosition(9);
        titles(exercises);
        // The second page has only one row, fewer than nine, so load-more is turned off. That
        // change marks the end of this load.
        TestServer.await(() -> !list(exercises).isLoadMoreEnabled());
        List<String> all = titles(exercises);
        assertEquals(10, all.size());
        // The oldest row, group 1, is last.
        assertEquals("函数练习第 1 组", all.get(9));

        SwipeRefreshLayout refresh = exercises.findViewById(R.id.finder_list_refresh);
        // The refreshing flag is set first, so the wait below, which checks for it to clear, knows
        // the reload has finished.
        refresh.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private field mListener, which is read by
        // reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestServer.await(() -> !refresh.isRefreshing());
        // A refresh starts again from page one, so only nine rows remain and load-more is on
        // again.
        assertEquals(9, titles(exercises).size());
        assertTrue(list(exercises).isLoadMoreEnabled());
    }

    @Test
    public void deletingARowDropsItHereAndAtTheServer() throws Exception {
        loginAs("t001");
        final View homework = page(open("K02"), 2);
        List<String> before = titles(homework);
        // The index is found from the laid-out titles, and because titles skips no row here, it
        // matches the child position used below.
        int at = before.indexOf("习题 2.1 第 1、3 题。");
        assertTrue(before.toString(), at >= 0);

        list(homework).getChildAt(at).findViewById(R.id.item_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is removed from this list without reopening the page, so the test waits until
        // the count drops by one.
        TestServer.await(() -> titles(homework).size() == before.size() - 1);
        assertFalse(titles(homework).contains("习题 2.1 第 1、3 题。"));

        // A newly opened list loads from the server again, so the row must also be gone at the
        // server.
        assertFalse(titles(page(open("K02"), 2)).contains("习题 2.1 第 1、3 题。"));
    }
}
