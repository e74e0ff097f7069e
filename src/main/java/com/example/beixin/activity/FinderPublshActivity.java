/*
 * Publishes a task of one type to chosen classes and leaves the publishing itself to
 * FinderPublishViewModel. The screen collects a start time, an end time and a set of checked
 * targets. onCreate gets the view model, copies the intent extras into it, observes its LiveData
 * fields and then asks it to load targets. The commit button and time rows get click listeners
 * only when the target list arrives. Picker choices go to the view model, and the time labels
 * change only through the startTime and endTime observers. A commit shows progress, which an error
 * or success message dismisses; success also closes the screen.
 */
package com.example.beixin.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.LifecycleObserver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.beixin.BaseToolBarActivity;
import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.adapter.BaseViewHolder;
import com.example.belvavio.model.FinderPublishTargetModel;
import com.example.belvavio.viewmodel.FinderPublishViewModel;
import com.example.beixin.widget.wheel.WheelPicker;
import com.example.beixin.widget.wheel.adapter.WheelListAdapter;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.List;

/**
 * 发布作业、练习或导学，选择起止时间与发布对象
 */
public class FinderPublshActivity extends BaseToolBarActivity implements LifecycleObserver {

    private TextView startTimeView;
    private TextView endTimeView;
    private Button commitButton;
    private RecyclerView targetList;
    /**
     * Obtained from ViewModelProviders for this activity. It holds the publish parameters, the
     * picker lists and the target list that this screen reads and writes.
     */
    private FinderPublishViewModel viewModel;
    /**
     * Each picker is built on first use, then kept and reused for the life of the activity.
     */
    private WheelPicker<String, String, String> startTimePicker;
    private WheelPicker<String, String, String> endTimePicker;
    /**
     * Set in onCreate and reused in the text of the back-press dialog.
     */
    String typeName;
    private RelativeLayout startLayout;
    private RelativeLayout endLayout;

    /**
     * Writes into the view model, not into this activity's fields. A missing publishType falls
     * back to 1. The string keys are "courseid", "teacherid" and "resourceid", written without
     * underscores.
     */
    private void readIntentExtras() {
        viewModel.publishType = getIntent().getIntExtra("publishType", 1);
        viewModel.courseId = getIntent().getStringExtra("courseid");
        viewModel.teacherId = getIntent().getStringExtra("teacherid");
        viewModel.resourceId = getIntent().getStringExtra("resourceid");
    }

    /**
     * Runs on each emission of viewModel.targets. Each run re-attaches the click listeners and
     * replaces the list adapter, so calling it more than once is expected. The anonymous classes
     * below capture models, and each checkbox writes into the FinderPublishTargetModel at its
     * position. The selection therefore lives in those model objects, not in the views.
     */
    private void bindTargets(List<FinderPublishTargetModel> models) {
        commitButton.setClickable(true);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress shown here is dismissed only by the errorMessage and successMessage
                // observers.
                showWaiting();
                viewModel.validateAndPublish();
            }
        });
        // Each time row toggles its own picker and passes that row's layout to toggle.
        startLayout.setClickable(true);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartTimePicker();
            }
        });
        endLayout.setClickable(true);
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndTimePicker();
            }
        });
        targetList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        targetList.setAdapter(new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                // All rows share one layout, so its id serves as the single view type.
                return R.layout.item_finder_publish_target;
            }

            @Override
            public void bindViewHolder(BaseViewHolder holder, final int position) {
                CheckBox box = (CheckBox) holder.findView(R.id.target_check);
                TextView name = (TextView) holder.findView(R.id.target_title);
                // 先移除复用视图上的旧监听，避免 setChecked 改写其他条目的选中状态
                box.setOnCheckedChangeListener(null);
                box.setChecked(models.get(position).getSelected());
                name.setText(models.get(position).getClass_Name());
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Storing the state on the model lets a later rebind restore it through
                        // the setChecked call above.
                        models.get(position).setSelected(b);
                    }
                });
            }

            @Override
            public boolean isItemClickable() {
                // Rows react only through their checkbox, not through a click on the row itself.
                return false;
            }

            @Override
            public int getItemCount() {
                return models.size();
            }
        });
    }

    private void showStartTimePicker() {
        // Repeated taps open and close the same picker instance.
        getStartTimePicker().toggle(startLayout);
    }

    private void showEndTimePicker() {
        getEndTimePicker().toggle(endLayout);
    }

    private WheelPicker<String, String, String> getEndTimePicker() {
        if (endTimePicker == null) {
            // Built once and reused, so later openings keep the same picker instance. Its wheels
            // show the view model's dates, hours and minutes lists.
            endTimePicker = new WheelPicker.Builder<String, String, String>(this)
                    .setTitle("选择结束时间")
                    .setFirstAdapter(new WheelListAdapter<String>(this, viewModel.dates) {
                        @Override
                        public CharSequence getItemText(int i) {
                            return viewModel.dates.get(i);
                        }
                    })
                    .setSecondAdapter(new WheelListAdapter<String>(this, viewModel.hours) {
                        @Override
                        public CharSequence getItemText(int i) {
                            return viewModel.hours.get(i);
                        }
                    })
                    .setThirdAdapter(new WheelListAdapter<String>(this, viewModel.minutes) {
                        @Override
                        public CharSequence getItemText(int i) {
                            return viewModel.minutes.get(i);
                        }
                    })
                    .setCallBack(new WheelPicker.WheelCallBack() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int first, int second, int third) {
                            // The three values the picker reports go unchanged to the view model.
                            // endTimeView changes only when the endTime observer in onCreate
                            // fires.
                            viewModel.setEndTime(first, second, third);
                        }
                    })
                    .build();
        }
        return endTimePicker;
    }

    private WheelPicker<String, String, String> getStartTimePicker() {
        // Mirrors getEndTimePicker with its own instance and title, and confirms into setStartTime
        // instead.
        if (startTimePicker == null) {
            startTimePicker = new WheelPicker.Builder<String, String, String>(this)
                    .setTitle("选择开始时间")
                    .setFirstAdapter(new WheelListAdapter<String>(this, viewModel.dates) {
                        @Override
                        public CharSequence getItemText(int i) {
                            return viewModel.dates.get(i);
                        }
                    })
                    .setSecondAdapter(new WheelListAdapter<String>(this, viewModel.hours) {
                        @Override
                        public CharSequence getItemText(int i) {
                            return viewModel.hours.get(i);
                        }
                    })
                    .setThirdAdapter(new WheelListAdapter<String>(this, viewModel.minutes) {
                        @Override
                        public CharSequence getItemText(int i) {
                            return viewModel.minutes.get(i);
                        }
                    })
                    .setCallBack(new WheelPicker.WheelCallBack() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(int first, int second, int third) {
                            viewModel.setStartTime(first, second, third);
                        }
                    })
                    .build();
        }
        return startTimePicker;
    }

    /**
     * Called after setContentView in onCreate, so these ids are looked up in
     * activity_finder_publish.
     */
    private void bindViews() {
        commitButton = getView(R.id.finder_publish_commit);
        startTimeView = getView(R.id.finder_publish_start_time);
        endTimeView = getView(R.id.finder_publish_end_time);
        targetList = getView(R.id.finder_publish_rv);
        startLayout = getView(R.id.finder_publish_start_layout);
        endLayout = getView(R.id.finder_publish_end_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finder_publish);
        // The view model must exist before readIntentExtras runs, because that method writes into
        // it.
        viewModel = ViewModelProviders.of(this).get(FinderPublishViewModel.class);
        readIntentExtras();
        // publishType 1 gives "作业", 2 gives "练习", and any other value gives "导学". The same word is
        // used in the title and in the back-press dialog.
        if (viewModel.publishType == 1) {
            typeName = "作业";
        } else if (viewModel.publishType == 2) {
            typeName = "练习";
        } else {
            typeName = "导学";
        }
        setTitleText("发布" + typeName);
        bindViews();
        // All observers are registered before loadTargets is called. LiveData delivers values to
        // them only while this activity is at least started.
        viewModel.targets.observe(this, new Observer<List<FinderPublishTargetModel>>() {
            @Override
            public void onChanged(@Nullable List<FinderPublishTargetModel> models) {
                bindTargets(models);
            }
        });
        viewModel.errorMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // An error dismisses the commit's progress and leaves the screen open for another
                // try.
                dismissProgress();
                showToast(s);
            }
        });
        viewModel.emptyMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // This toast does not dismiss any progress that is showing.
                showToast(s);
            }
        });
        viewModel.successMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Success dismisses the progress, shows the message and closes the screen.
                dismissProgress();
                showToast(s);
                finish();
            }
        });
        viewModel.startTime.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                startTimeView.setText(s);
            }
        });
        viewModel.endTime.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                endTimeView.setText(s);
            }
        });
        // Loading targets is the last step of onCreate. Its result reaches bindTargets through the
        // targets observer registered above.
        viewModel.loadTargets();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back alone never closes the screen. Only the
        // confirm button calls finish; the negative button just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage("取消发布," + typeName + "设置将被清空")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create()
                .show();
    }
}
