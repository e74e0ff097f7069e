/*
 * Shows a list of image URLs as swipeable full-screen pages, with a page counter and a hideable
 * bottom sheet that offers to save the current image. onCreate takes the URL list and start index
 * from the saved state or from the launching intent. loadPhotos builds one DragPhotoView per URL
 * and starts its Glide load, and setupViewPager installs an adapter that attaches and detaches
 * those prebuilt views. A page listener keeps currentPosition, the counter and the save button's
 * visibility in step with the shown page. savePhoto downloads that page's image into the app image
 * folder and has the media scanner index it.
 */
package com.example.belvavio.widget;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.beixin.BaseActivity;
import com.example.beixin.GlideApp;
import com.example.beixin.data.AppInitializer;
import com.example.belvavio.data.CommonUtils;
import com.example.zhangyi.bxzx_tob_android.R;
import com.bravirio.okhttptask.OkHttpTask;
import com.bravirio.okhttptask.callback.DownloadCallBack;

import java.util.ArrayList;

public class PhotoPagerActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<String> photoUrls = new ArrayList(); //大图地址
    private int listPosition = 0;   //viewpager的index
    /**
     * Set by onPageSelected and read by savePhoto, so a save always targets the page last reported
     * as selected.
     */
    private int currentPosition = 0; //选择图片在列表中的位置

    private BottomSheetDispatchViewPager viewPager;
    /**
     * Holds one view per URL, built once in loadPhotos; the adapter adds and removes these same
     * instances rather than creating new ones.
     */
    private DragPhotoView[] photoViews;
    private ImageView moreButton;
    private TextView saveButton;
    private TextView pageIndicator;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * The sheet is made hideable and starts hidden, so it only appears after the more button is
     * tapped; both buttons share this activity's onClick.
     */
    private void initViews() {
        viewPager = (BottomSheetDispatchViewPager) findViewById(R.id.images);
        moreButton = (ImageView) findViewById(R.id.pager_more);
        pageIndicator = (TextView) findViewById(R.id.page_all);
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        saveButton = (TextView) findViewById(R.id.photopager_save);
        saveButton.setClickable(true);
        saveButton.setOnClickListener(this);
        moreButton.setClickable(true);
        moreButton.setOnClickListener(this);
    }

    /**
     * Copies the given list into photoUrls and sizes photoViews to match, so index i in both
     * refers to the same image.
     */
    private void loadPhotos(ArrayList<String> photoUrls) {
        this.photoUrls.clear();
        photoViews = new DragPhotoView[photoUrls.size()];
        for (int index = 0; index < photoUrls.size(); index++) {
            this.photoUrls.add(photoUrls.get(index));
            // Inflated with no parent; the pager's container adds it when the page is first shown.
            photoViews[index] = (DragPhotoView) DragPhotoView.inflate(PhotoPagerActivity.this, R.layout.photopager_item_viewpager, null);
            // Loads start for every page at once, not only for visible ones; each URL is resolved
            // with toAbsoluteUrl before loading.
            GlideApp.with(this).
                    loadAny(CommonUtils.toAbsoluteUrl(this, this.photoUrls.get(index)))
                    .setDiskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .fitCenter()
                    .into(photoViews[index]);
        }
    }

    private void setupViewPager() {
        System.gc();
        viewPager.setBottomSheet(bottomSheetBehavior);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Detaches the view but keeps it in photoViews, so instantiateItem can add the
                // same view again when the page returns.
                container.removeView(photoViews[position]);// 删除页卡
            }


            @Override
            public int getCount() {  //获得size
                return photoUrls.size();
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) { //这个方法用来实例化页卡
                // The view must not still be attached elsewhere here, which holds because
                // destroyItem removed it before the page left.
                container.addView(photoViews[position]);//添加页卡
                photoViews[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the image first closes an open sheet, and only a tap while the
                        // sheet is not expanded closes the activity.
                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        } else {
                            closeActivity();
                        }
                    }
                });
                return photoViews[position];
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return arg0 == arg1;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                currentPosition = index;
                // Converts the zero-based index to a one-based counter; index 2 of 5 URLs shows
                // "3/5".
                pageIndicator.setText((currentPosition + 1) + "/" + photoUrls.size());
                // Only URLs that resolve to an http or https address can be downloaded, so the
                // save button is hidden for any other scheme.
                if (CommonUtils.toAbsoluteUrl(PhotoPagerActivity.this, photoUrls.get(index)).startsWith("http")) {
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    saveButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        viewPager.setCurrentItem(listPosition);
        // The start page is picked here rather than by a swipe, so its save button visibility is
        // set directly.
        if (CommonUtils.toAbsoluteUrl(this, photoUrls.get(listPosition)).startsWith("http")) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        pageIndicator.setText((currentPosition + 1) + "/" + photoUrls.size());
    }

    private void savePhoto() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Derives the file name from the last path part without its query. For
        // ".../pics/b.jpg?w=1" the last part is "b.jpg?w=1", and the saved name becomes the
        // randomDigits(5) value, a dash, and "b.jpg".
        String relative_url = photoUrls.get(currentPosition);
        String[] temps = relative_url.split("/");
        String tempString = temps[temps.length - 1];
        final String filename = CommonUtils.randomDigits(5) + "-" + tempString.split("\\?")[0];
        // The waiting indicator shown here is dismissed in the callback's after hook.
        showWaiting();
        OkHttpTask.download()
                .url(CommonUtils.toAbsoluteUrl(this, relative_url))
                .build()
                .queue(new DownloadCallBack(AppInitializer.getInstance().getImageDir().getAbsolutePath(), filename) {
                    public void saveSuccess(String s, Integer integer) {
                        Toast.makeText(PhotoPagerActivity.this, "已保存至相册", Toast.LENGTH_SHORT).show();
                        // The scanned path is built from the same folder and file name given to
                        // the download callback, so it points at the saved file.
                        MediaScannerConnection.scanFile(PhotoPagerActivity.this, new String[]{AppInitializer.getInstance().getImageDir().getAbsolutePath() + "/" + filename}, null, null);
                    }

                    @Override
                    public void after(Integer integer) {
                        super.after(integer);
                        dismissProgress();
                    }

                    @Override
                    public void error(okhttp3.Call call, String msg, Integer id) {
                        Toast.makeText(PhotoPagerActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void progress(long progress, long total, Integer id) {

                    }

                    @Override
                    public void success(Object o, Integer integer) {
                        // The download result is cast to String and passed on, with the toast and
                        // the scan done in saveSuccess.
                        saveSuccess((String) o, integer);
                    }
                });
    }


    /**
     * Passing 0 and 0 right after finish turns off the exit animation for taps on the image; the
     * back key uses the plain finish below.
     */
    private void closeActivity(){
        finish();
        overridePendingTransition(0, 0);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pager_more:
                // Toggles the sheet between expanded and hidden.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            case R.id.photopager_save:
                savePhoto();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopager_activity);
        initViews();
        if (null != savedInstanceState) {
            ArrayList<String> temps = savedInstanceState.getStringArrayList("lists");
            // An empty or missing list only shows a toast, and no pager is set up.
            if (temps != null && temps.size() > 0) {
                listPosition = savedInstanceState.getInt("list_position", 0);
                loadPhotos(temps);
                setupViewPager();
            } else {
                Toast.makeText(PhotoPagerActivity.this, "图片列表为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            ArrayList<String> temps = getIntent().getStringArrayListExtra("lists");
            if (temps != null && temps.size() != 0) {
                listPosition = getIntent().getIntExtra("list_position", 0);
                loadPhotos(temps);
                setupViewPager();
            } else {
                Toast.makeText(PhotoPagerActivity.this, "图片列表为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Refills photoUrls from the bundle but leaves photoViews and the adapter as built in
     * onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            ArrayList<String> temps = savedInstanceState.getStringArrayList("lists");
            if (temps != null && temps.size() > 0) {
                this.photoUrls.clear();
                this.photoUrls.addAll(temps);
            }
            listPosition = savedInstanceState.getInt("list_position", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as the intent extras, so onCreate can read either source the same
        // way.
        outState.putStringArrayList("lists", this.photoUrls);
        outState.putInt("list_position", listPosition);
        super.onSaveInstanceState(outState);
    }
}
