/*
 * Shows the "title" argument in a text view; tapping it posts a MESSAGE event with a bundle
 * holding "msg" through RxBus. The inflated view is kept and reused when the view is created
 * again.
 */
package com.example.belvavio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.beixin.BaseFragment;
import com.example.beixin.bus.EventType;
import com.example.belvavio.bus.RxBus;
import com.example.zhangyi.bxzx_tob_android.R;

public class TestFragment extends BaseFragment {
    private String title;
    View contentView;
    TextView titleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once; later calls reuse the same view and its title view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_blank, container, false);
            titleView = findView(contentView, R.id.tv_fragment_tag);
        }
        // A reused view may still be attached to its old parent, and Android rejects adding a view
        // that already has one, so it is detached first.
        ViewGroup parentLayout = (ViewGroup) contentView.getParent();
        if (parentLayout != null) {
            parentLayout.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_blank;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText(title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("msg", "RxBus");
                RxBus.INSTANCE.post(new RxBus.MsgEvent(EventType.MESSAGE.getCode(), bundle));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the title here so that it is set before onActivityCreated puts it into the view;
        // getArguments() must not be null.
        title = getArguments().getString("title");
    }
}
