package com.example.belvavio.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.example.beixin.GlideApp;
import com.example.beixin.common.ApiUrls;
import com.example.belvavio.db.entity.MessageDbModel;
import com.example.belvavio.model.UserInfoModel;
import com.example.zhangyi.bxzx_tob_android.R;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens: JSON, images and avatars, server paths, sizes and small text
 * jobs.
 */
public final class CommonUtils {
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();

    private CommonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * A server path is resolved against the user's file server (or the object store before login);
     * web, file and absolute local paths are kept as they are.
     */
    public static String toAbsoluteUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file") || url.startsWith("/")) {
            return url;
        }
        UserInfoModel user = context == null ? null : UserSession.INSTANCE.getUserInfo(context);
        String base = user != null && !TextUtils.isEmpty(user.getFile_server()) ? user.getFile_server() : ApiUrls.fileUploadUrl;
        return base.endsWith("/") ? base + url : base + "/" + url;
    }

    public static void loadImage(Context context, String url, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        GlideApp.with(context).load(toAbsoluteUrl(context, url)).into(view);
    }

    /**
     * Shows the avatar at url; without one, or while it loads, a circle with the first character of
     * the name, blue for a man and pink otherwise, the character textSize dp high.
     */
    public static void loadAvatar(Context context, String name, String sex, ImageView view, String url, int textSize) {
        if (context == null || view == null) {
            return;
        }
        String letter = TextUtils.isEmpty(name) ? "?" : name.substring(0, 1);
        int color = "男".equals(sex) || "1".equals(sex) ? 0xFF4A90E2 : 0xFFF06292;
        Drawable fallback = new LetterDrawable(letter, color, dipToPx(context, textSize));
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(fallback);
            return;
        }
        GlideApp.with(context).load(toAbsoluteUrl(context, url))
                .apply(new RequestOptions().placeholder(fallback).error(fallback).circleCrop())
                .into(view);
    }

    public static int dipToPx(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** "刚刚", "N分钟前", "N小时前" or "N天前" within a month, else the date and time. */
    public static String formatTimeAgo(String epochMillis) {
        long time = Long.parseLong(epochMillis);
        long seconds = (System.currentTimeMillis() - time) / 1000;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        } else if (seconds < 86400) {
            return seconds / 3600 + "小时前";
        } else if (seconds < 30 * 86400L) {
            return seconds / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }

    /** The comma-separated parts of text, empty ones left out. */
    public static List<String> splitToList(String text) {
        List<String> parts = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    public static String join(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Sorts the messages in place, oldest first by their time in milliseconds. */
    public static void sortMessagesByDate(List<MessageDbModel> messages) {
        Collections.sort(messages, new Comparator<MessageDbModel>() {
            @Override
            public int compare(MessageDbModel a, MessageDbModel b) {
                return Long.compare(Long.parseLong(a.getDate()), Long.parseLong(b.getDate()));
            }
        });
    }

    /** Shows a course's cover picture; with none, or while it loads or if it fails, the picture placeholder. */
    public static void loadCourseCover(Context context, String url, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.ic_photo_black_24dp);
            return;
        }
        GlideApp.with(context).load(url)
                .apply(new RequestOptions().placeholder(R.drawable.ic_photo_black_24dp).error(R.drawable.ic_photo_black_24dp).centerCrop())
                .into(view);
    }

    /** A shown date ("yyyy-MM-dd", optionally after "今日" and before the weekday) as the requests write it: yyyy/MM/dd. */
    public static String formatDisplayDate(String date) {
        return date.replace("今日", "").trim().split(" ")[0].replace("-", "/");
    }

    /** The icon of an attachment by its file type: documents, pictures, audio or video, or other. */
    public static void setFileIconBackground(String fileType, ImageView view) {
        if (view == null) {
            return;
        }
        String type = fileType == null ? "" : fileType.toLowerCase(Locale.ROOT);
        int icon = R.drawable.ic_file_other;
        if (type.matches(".*(doc|ppt|xls|pdf|txt).*")) {
            icon = R.drawable.ic_file_doc;
        } else if (type.matches(".*(jpg|jpeg|png|gif|image).*")) {
            icon = R.drawable.ic_file_image;
        } else if (type.matches(".*(mp3|mp4|avi|audio|video).*")) {
            icon = R.drawable.ic_file_media;
        }
        view.setBackgroundResource(icon);
    }

    /** The icon of an attachment; the server's file type codes get one plain file icon. */
    public static int getFileIcon(int type) {
        return R.drawable.ic_file_other;
    }

    /** A coloured circle with one character on it. */
    private static final class LetterDrawable extends Drawable {
        private final String letter;
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String letter, int color, int textSize) {
            this.letter = letter;
            circle.setColor(color);
            text.setColor(Color.WHITE);
            text.setTextSize(textSize);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            canvas.drawCircle(cx, cy, Math.min(getBounds().width(), getBounds().height()) / 2f, circle);
            canvas.drawText(letter, cx, cy - (text.descent() + text.ascent()) / 2, text);
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circle.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /** Hands the session token to the web pages of the file server as a cookie. */
    public static void syncTokenCookie(Context context) {
        android.webkit.CookieManager.getInstance().setCookie(ApiUrls.fileUploadUrl, "token=" + UserSession.INSTANCE.getToken(context));
    }
}
