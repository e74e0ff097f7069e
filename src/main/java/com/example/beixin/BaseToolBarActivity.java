/*
 * Activity base that places every subclass layout under a shared toolbar. onCreate installs
 * activity_base and wires the toolbar, then the overridden setContentView inflates the subclass
 * layout and appends it to root_layout, so subclasses must call super.onCreate before
 * setContentView. The back icon calls onBackPressed and the right button calls the empty
 * onRightButtonClick hook, which subclasses override.
 */
package com.example.beixin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.beixin.widget.IconTextView;
import com.example.zhangyi.bxzx_tob_android.R;

public class BaseToolBarActivity extends BaseActivity {

    public LinearLayout rootLayout;
    public TextView titleView;
    public IconTextView rightButton;

    public TextView closeView;
    public ImageView backIcon;

    public void setupToolbar(boolean isShow) {


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            // The action bar's own title and up arrow are switched off; the layout's title view
            // and back icon take their place.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            rightButton = (IconTextView) findViewById(R.id.rightButton);
            backIcon = (ImageView) findViewById(R.id.iconBack);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            closeView = (TextView) findViewById(R.id.tvClose);

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onRightButtonClick();

                }
            });

        }
        // isShow only changes visibility; the toolbar remains the support action bar either way.
        if (isShow) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

    }

    public void setTitleText(String titleStr) {
        // Looked up once and cached in titleView for later calls.
        if (titleView == null) {

            titleView = (TextView) findViewById(R.id.title);
        }
        titleView.setText(titleStr);
    }

    public void setRightButtonText(String iconfont) {

        if (rightButton == null) {
            rightButton = (IconTextView) findViewById(R.id.rightButton);

        }
        rightButton.setText(iconfont);
    }

    public void onRightButtonClick() {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the base setContentView directly, because this class's override only adds into
        // root_layout, which exists only after this layout is set.
        super.setContentView(R.layout.activity_base);
        setupToolbar(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void setContentView(int layoutResID) {

        setContentViewSelf(View.inflate(this, layoutResID, null));

    }

    public void setContentViewSelf(View view) {
        this.rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // When root_layout is missing the view is silently not added; each call appends, so two
        // calls stack both layouts.
        if (rootLayout != null)
            rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }


}
