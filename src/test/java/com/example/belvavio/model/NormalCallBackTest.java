/*
 * Checks which NormalCallBack methods run, and in what order, for five kinds of server answer,
 * each fetched by a queued GET. get() queues one request with a fresh Recorder and waits, then
 * returns what was recorded. Each test line compares the whole list, so both the chosen outcome
 * and its place before after() are checked.
 */
package com.example.belvavio.model;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NormalCallBackTest {

    /** Records what the callback was told, in order. */
    static class Recorder extends NormalCallBack<BaseModel<TokenModel>> {
        final List<String> events = new ArrayList<>();

        @Override
        public void success(BaseModel<TokenModel> model, Integer id) {
            // A success entry holds both fields of the parsed data, so a wrong field mapping shows
            // up in the string.
            events.add("success " + model.getData().getToken() + "/" + model.getData().getImid());
        }

        @Override
        public void error(Call call, String msg, Integer id) {
            events.add("error " + msg);
        }

        @Override
        public void empty(Integer id) {
            events.add("empty");
        }

        @Override
        public void after(Integer id) {
            events.add("after");
        }
    }

    private List<String> get(TestServer server, String path) throws InterruptedException {
        Recorder recorder = new Recorder();
        OkHttpTask.get().url(server.url(path)).build().queue(recorder);
        // The wait ends only once after() is recorded; every expected list has the outcome just
        // before it.
        TestServer.await(() -> recorder.events.contains("after"));
        return recorder.events;
    }

    @Test
    public void turnsEachAnswerIntoItsCallback() throws Exception {
        try (TestServer server = new TestServer()) {
            // One answer per branch: data present; 220, still a 2xx status, with null data; 200
            // with an empty body; 400 whose JSON carries msg; 500 with no body.
            server.answer("/ok", 200, "{\"data\":{\"token\":\"t1\",\"imid\":\"im1\"}}")
                    .answer("/none", 220, "{\"data\":null}")
                    .answer("/blank", 200, "")
                    .answer("/bad", 400, "{\"msg\":\"密码错误\"}")
                    .answer("/bare", 500, "");

            assertEquals("[success t1/im1, after]", get(server, "/ok").toString());
            assertEquals("[empty, after]", get(server, "/none").toString());
            assertEquals("[empty, after]", get(server, "/blank").toString());
            assertEquals("[error 密码错误, after]", get(server, "/bad").toString());
            // With no body to read, the expected message is the status text of 500 itself.
            assertEquals("[error Internal Server Error, after]", get(server, "/bare").toString());
        }
    }
}
