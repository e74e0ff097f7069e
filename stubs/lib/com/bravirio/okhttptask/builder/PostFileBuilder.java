/*
 * Part of the com.bravirio.okhttptask stand-in (see OkHttpTask.kt): a multipart POST of one file
 * under the field "file", with the parameters as form fields. The file's name and local path also
 * travel in the KEY_NAME and KEY_PATH headers, where an interceptor can rebuild the upload.
 */
package com.bravirio.okhttptask.builder;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    public static final String KEY_NAME = "okhttptask-file-name";
    public static final String KEY_PATH = "okhttptask-file-path";

    private File file;

    public PostFileBuilder file(String path) {
        this.file = new File(path);
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_STREAM, file));
        return builder.url(url)
                .header(KEY_NAME, file.getName())
                .header(KEY_PATH, file.getAbsolutePath())
                .post(body.build())
                .build();
    }
}
