/*
 * Logs in as t001, writes a small file, and passes it through the data-package compress step,
 * whose callback feeds the compressed path to an upload wrapped in an RxJava Single. The stored
 * path the server returns is then downloaded, and its bytes must equal what was written. A second
 * Single shows that a path that is already an https address comes back unchanged. Each async
 * outcome is collected into a list, and the test waits until the list is non-empty.
 */
package com.example.beixin.activity;

import android.app.Application;

import com.bravirio.okhttptask.OkHttpTask;
import com.bravirio.okhttptask.callback.DownloadCallBack;
import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.beixin.common.ApiUrls;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.TokenModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import okhttp3.Call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {

    @Test
    public void aPictureIsCompressedThenStoredAndItsPathReturned() throws Exception {
        // StandInServer.start() comes before the login request, so that request has a server to
        // reach.
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The empty braces make an anonymous subclass, so its generic superclass
        // BaseModel<TokenModel> stays readable at run time for send.
        TokenModel token = (TokenModel) LoginRoutesTest.send(LoginRoutesTest.login("t001", "123456"),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        // The token and imid go into UserSession before any upload is started.
        UserSession.INSTANCE.saveToken(app, token.getToken(), token.getImid());
        File picture = new File(app.getCacheDir(), "answer.png");
        // The bytes are plain text in a .png file. The download below is compared with these exact
        // bytes, so compressing must leave this content unchanged.
        byte[] content = "a picture of the answer".getBytes("UTF-8");
        Files.write(picture.toPath(), content);

        // Success and failure both add to this list, so the await ends either way. A failure
        // appears as its toString in the assertion message instead of as a timeout.
        final List<String> paths = new ArrayList<>();
        // compress takes a callback with the resulting path, and FileUploader is used as a
        // SingleOnSubscribe whose value is the stored path on the server.
        com.example.beixin.data.FileUploader.compress(app, picture.getAbsolutePath(), compressed ->
                Single.create(new FileUploader(compressed)).subscribe(paths::add, error -> paths.add(error.toString())));
        TestServer.await(() -> !paths.isEmpty());
        String path = paths.get(0);
        // The path itself is the assertion message, so a mismatch or an error string shows up in
        // the report.
        assertTrue(path, path.startsWith("s001/im/") && path.endsWith("answer.png"));

        final List<String> saved = new ArrayList<>();
        // The file is fetched back by appending the returned path to ApiUrls.fileUploadUrl and
        // saving it as back.png in the app's files directory.
        OkHttpTask.download().url(ApiUrls.fileUploadUrl + path).build().queue(new DownloadCallBack(app.getFilesDir().getPath(), "back.png") {
            @Override
            public void progress(long progress, long total, Integer id) {
            }

            @Override
            public void success(Object file, Integer id) {
                // On success the callback receives the saved file's path, which is read back
                // below.
                saved.add((String) file);
            }

            @Override
            public void error(Call call, String msg, Integer id) {
                // The error message is added to the same list, so the await ends, and reading it
                // as a file then fails the test.
                saved.add(msg);
            }
        });
        TestServer.await(() -> !saved.isEmpty());
        assertArrayEquals(content, Files.readAllBytes(new File(saved.get(0)).toPath()));

        // A picture already on the server is its own result, over https as over http.
        final List<String> remote = new ArrayList<>();
        // The same wrapper is given an address that is already remote, and it must emit that
        // address as the result.
        Single.create(new FileUploader("https://service.campus.example/files/" + path)).subscribe(remote::add, error -> remote.add(error.toString()));
        TestServer.await(() -> !remote.isEmpty());
        assertEquals("https://service.campus.example/files/" + path, remote.get(0));
    }
}
