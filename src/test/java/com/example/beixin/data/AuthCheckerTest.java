/*
 * Checks the update check and download. The app's reported version is changed through the package
 * manager shadow, then checkUpdate is called twice. At the version the server reports as latest,
 * no dialog appears and the dismiss listener fires. At an older version, a dialog offers the
 * update, and confirming it starts UpdateAppService. The service is then run by hand to write the
 * package into the files directory and start the installer intent.
 */
package com.example.beixin.data;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.example.beixin.BaseActivity;
import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.beixin.service.UpdateAppService;
import com.example.belvavio.data.LoginRoutesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthCheckerTest {

    /**
     * Edits the shadow's package info in place, so later reads of versionName by the code under
     * test see the new value.
     */
    private void setVersion(Application app, String version) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    @Test
    public void offersTheNewVersionOnlyToAnOlderAppAndDownloadsIt() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<String> dismissed = new ArrayList<>();
        // record collects each request sent to this path; the first entry shows the query carries
        // the app version and the system name.
        final List<String> sent = LoginRoutesTest.record("//tchTask/appversion/info");

        setVersion(app, "1.2.0");
        // Version 1.2.0 matches the offered package, so the listener fires with no dialog shown.
        AuthChecker.getInstance(activity).checkUpdate().setDismissListener(() -> dismissed.add("current"));
        TestServer.await(() -> !dismissed.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("GET https://onlineapi.campus.example//tchTask/appversion/info?app_version=1.2.0&sys_name=Android", sent.get(0));

        setVersion(app, "1.0.0");
        AuthChecker.getInstance(activity).checkUpdate().setDismissListener(() -> dismissed.add("older"));
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，赶快更新吧！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog dismisses it and fires the second listener; the list order shows
        // the two checks finished in sequence.
        TestServer.await(() -> dismissed.size() == 2);
        assertEquals("[current, older]", dismissed.toString());

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("http://service.campus.example/files/download/teacher-1.2.0.apk", download.getStringExtra("downloadurl"));
        // Robolectric records started services without running them, so the recorded intent is
        // replayed through a service built here.
        Robolectric.buildService(UpdateAppService.class, download).create().startCommand(0, 1);
        final File apk = new File(app.getFilesDir(), "update/teacher-1.2.0.apk");
        // Waits until an activity has been started, then checks the downloaded file has bytes and
        // the started intent views an Android package.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
