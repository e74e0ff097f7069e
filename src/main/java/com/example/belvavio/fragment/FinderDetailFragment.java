/*
 * Shows one published resource: a WebView page requested with the session token, the title,
 * description, classes it was published to, and a collapsible list of attachments that open in a
 * web preview. onActivityCreated gets a FinderDetailViewModel scoped to this fragment, copies the
 * resource id and publish type from arguments onto it, binds views, starts the web page,
 * subscribes to its LiveData and triggers loadDetail, then applies the expand state. The detail
 * observer fills fields and click handlers. The success observer shows a toast and finishes the
 * host activity, which is how a confirmed delete ends the screen.
 */
package com.example.belvavio.fragment;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.beixin.BaseFragment;
import com.example.beixin.activity.FinderPublshActivity;
import com.example.belvavio.activity.WebViewActivity;
import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.adapter.BaseViewHolder;
import com.example.belvavio.data.CommonUtils;
import com.example.beixin.data.Logger;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.FinderAttachmentModel;
import com.example.belvavio.model.FinderDetailModel;
import com.example.belvavio.viewmodel.FinderDetailViewModel;
import com.example.beixin.widget.IconTextView;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.HashMap;

public class FinderDetailFragment extends BaseFragment implements LifecycleObserver {
    private TextView descView;


    /**
     * Header row that toggles the attachment list; expandIcon and expandText show which way the
     * next tap goes.
     */
    private RelativeLayout expandLayout;
    private LinearLayout expandContainer;
    private IconTextView expandIcon;
    private TextView expandText;

    private RecyclerView attachRecycler;
    private TextView titleView;
    private TextView publisherView;
    private TextView publishView;
    private TextView deleteView;

    /**
     * Holds resourceId, publishType and the expanded flag; as a ViewModel it is kept across
     * configuration changes, so the expand state survives rotation.
     */
    private FinderDetailViewModel viewModel;
    private WebView webView;


    /**
     * The "resource_id" and "type" keys are read back in onActivityCreated; type becomes
     * viewModel.publishType and is later passed to the publish screen.
     */
    public static FinderDetailFragment newInstance(String resourceId, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("resource_id", resourceId);
        bundle.putInt("type", type);
        FinderDetailFragment detailFragment = new FinderDetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    private void loadWebPage() {
        HashMap<String, String> map = new HashMap<>();
        // The token travels as an extra HTTP header on this request via loadUrl(url, headers), not
        // as a query parameter.
        map.put("token", UserSession.INSTANCE.getToken(getActivity()));
        String urlStr = "https://service.campus.example/html_data/app/teacher/before_publish/course_guide_detail.jsp?resourceId="
                + viewModel.resourceId;
        Logger.debug("url:" + urlStr);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);//设置是否支持缩放
        webSettings.setUseWideViewPort(true);// 将图片调整到合适ebview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDefaultTextEncodingName("utf-8");//设置文本编码
        webSettings.setLoadsImagesAutomatically(true);  //加载图片
        webSettings.setJavaScriptEnabled(true);  //启用js
        webView.loadUrl(urlStr, map);
    }

    /**
     * Runs on every detail emission, so listeners and the attachment adapter are set again each
     * time and the adapter reads that emission's detail list.
     */
    private void bindDetail(final FinderDetailModel detail) {
        titleView.setText(detail.getResource_Title());
        descView.setText(detail.getResource_Description());
        if (TextUtils.isEmpty(detail.getClass_ID())) {
            publisherView.setVisibility(View.GONE);
        } else {
            publisherView.setVisibility(View.VISIBLE);
            // A class value such as "A,B" is shown as "已发布:A、B".
            publisherView.setText("已发布:" + detail.getClass_ID().replace(",", "、"));
        }
        publishView.setClickable(true);
        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPublish(detail);
            }
        });

        deleteView.setClickable(true);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        expandLayout.setClickable(true);
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the view model flag flips here; updateExpandState applies it to the views.
                viewModel.expanded = !viewModel.expanded;
                updateExpandState();
            }
        });

        // Null or empty details hide the list and install no adapter.
        if (detail.getDetails() == null || detail.getDetails().size() <= 0) {
            attachRecycler.setVisibility(View.GONE);
        } else {
            attachRecycler.setVisibility(View.VISIBLE);
            attachRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            attachRecycler.setAdapter(new BaseAdapter() {
                @Override
                public int getViewType(int position) {
                    return R.layout.item_attachment;
                }

                @Override
                public void onItemClick(View v, int position) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webview_title", detail.getDetails().get(position).getDtitle());
                    // Each attachment opens a preview page keyed by its resource_details_id with
                    // fromPage=4, and its title is passed as webview_title.
                    String urlStr = "http://service.campus.example/html_data/app/preview.jsp?resourceId=" + detail.getDetails().get(position).getResource_details_id() + "&fromPage=4";
                    Logger.info("attach ment url:" + urlStr);
                    intent.putExtra("webview_url", urlStr);
                    startActivity(intent);
                }

                @Override
                public void bindViewHolder(BaseViewHolder holder, int position) {
                    TextView sizeView = (TextView) holder.findView(R.id.item_size);
                    ImageView iconView = (ImageView) holder.findView(R.id.item_icon);
                    TextView itemTitleView = (TextView) holder.findView(R.id.item_title);
                    // The attachment type goes through Integer.valueOf and CommonUtils.getFileIcon
                    // to get a drawable resource id.
                    iconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), CommonUtils.getFileIcon(Integer.valueOf(detail.getDetails().get(position).getType()))));
                    sizeView.setText(detail.getDetails().get(position).getFile_size());
                    itemTitleView.setText(detail.getDetails().get(position).getDtitle());
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return detail.getDetails().size();
                }
            });
        }
    }

    /**
     * Combines ids from the loaded detail with the publish type taken from the fragment arguments.
     */
    private void openPublish(FinderDetailModel model) {
        Intent intent = new Intent(getActivity(), FinderPublshActivity.class);
        intent.putExtra("resourceid", model.getResource_ID());
        intent.putExtra("teacherid", model.getTeacher_ID());
        intent.putExtra("courseid", model.getCourse_ID());
        intent.putExtra("publishType", viewModel.publishType);
        startActivity(intent);

    }

    /**
     * Observers are bound to this fragment's lifecycle, so they receive values only while it is
     * started and are removed on destroy; loadDetail is called after subscribing so its results
     * reach them.
     */
    private void observeViewModel() {
        viewModel.detail.observe(this, new Observer<FinderDetailModel>() {
            @Override
            public void onChanged(@Nullable FinderDetailModel finderDetailModel) {
                bindDetail(finderDetailModel);
            }
        });
        viewModel.errorMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showToast(s);
            }
        });
        viewModel.emptyMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showToast(s);
            }
        });
        viewModel.successMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showToast(s);
                // Any success message, after its toast, closes the host activity.
                getActivity().finish();
            }
        });
        viewModel.loadDetail();
    }

    /**
     * Needs bindViews to have run; onActivityCreated also calls it once to apply the view model's
     * current flag.
     */
    private void updateExpandState() {
        if (viewModel.expanded) {
            attachRecycler.setVisibility(View.VISIBLE);
            expandIcon.setText(getString(R.string.icon_up_to));
            expandText.setText("收起详情");
        } else {
            expandIcon.setText(getString(R.string.icon_down_to));
            expandText.setText("展开详情");
            attachRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Only the positive button reaches viewModel.deleteResource; the negative button just lets the
     * dialog dismiss.
     */
    private void confirmDelete() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("确定删除这一条?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.deleteResource();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Assigns every view field from rootView; loadWebPage, bindDetail and updateExpandState depend
     * on this having run.
     */
    private void bindViews() {
        expandLayout = (RelativeLayout) rootView.findViewById(R.id.finder_c_layout);
        expandText = (TextView) rootView.findViewById(R.id.finder_c);
        expandIcon = (IconTextView) rootView.findViewById(R.id.finder_c_icon);
        attachRecycler = (RecyclerView) rootView.findViewById(R.id.finder_detail_attach);
        titleView = (TextView) rootView.findViewById(R.id.finder_detail_title);
        descView = (TextView) rootView.findViewById(R.id.finder_detail_desc);
        publishView = (TextView) rootView.findViewById(R.id.item_publish);
        deleteView = (TextView) rootView.findViewById(R.id.item_delete);
        publisherView = (TextView) rootView.findViewById(R.id.item_publish_user);
        expandContainer = (LinearLayout) rootView.findViewById(R.id.finder_detail_expand);
        webView = (WebView) rootView.findViewById(R.id.finder_detail_webview);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_finder_detail;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment rather than the activity, so each detail fragment has its own
        // view model.
        viewModel = ViewModelProviders.of(this).get(FinderDetailViewModel.class);
        viewModel.resourceId = getArguments().getString("resource_id");
        viewModel.publishType = getArguments().getInt("type");
        // The view model fields are set before this because loadWebPage reads resourceId, and
        // views are bound before loadWebPage and observeViewModel touch them.
        bindViews();
        loadWebPage();
        observeViewModel();
        updateExpandState();
    }
}
