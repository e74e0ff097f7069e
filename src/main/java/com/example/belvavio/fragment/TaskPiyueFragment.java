/*
 * Shows one page of student answers, up to four at a time, in a two-column grid. Each answer has a
 * right button and a wrong button. The caller passes the full answer list and a page number
 * through setData, and the adapter works out which slice to show from them. Tapping a button
 * writes "0" or "1" into that answer, reports the index, page and value to the AnswerListener, and
 * redraws the grid.
 */
package com.example.belvavio.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.adapter.BaseViewHolder;
import com.example.belvavio.model.TaskStuDananModel;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.ArrayList;
import java.util.List;

public class TaskPiyueFragment extends Fragment {
    private RecyclerView recyclerView;

    /**
     * Holds the caller's answer objects; setData copies the references, so setRightOrWrong here
     * changes the caller's models too.
     */
    private List<TaskStuDananModel> answers = new ArrayList<>();
    public static TaskPiyueFragment newInstance() {
        TaskPiyueFragment fragment = new TaskPiyueFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Reassigned on every bind, so after binding these refer to the buttons of the last bound row.
     */
    TextView rightButton,wrongButton;
    private BaseAdapter adapter;
    AnswerListener answerListener;
    /**
     * Zero-based page; answers from page * 4 up to page * 4 + 3 are shown.
     */
    private int page;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yue_juan_v,null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rlvYueJuanVP);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecycler();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * The adapter is built once; on later calls only a redraw is requested. Either way the grid
     * manager and adapter are attached again.
     */
    private void setupRecycler() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public boolean isItemClickable() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    // four answers per page; the last page holds the remainder
                    if (page + 1 <= answers.size() / 4) {
                        return 4;
                    } else {
                        // Worked example with 10 answers: pages 0 and 1 pass the check (1 and 2
                        // are at most 10 / 4 = 2) and show 4; page 2 fails and shows 10 % 4 = 2.
                        return answers.size() % 4;
                    }
                }

                @Override
                public int getViewType(int viewType) {
                    return R.layout.item_piyue;
                }

                @Override
                public void bindViewHolder(BaseViewHolder holder, int position) {
                    TextView number = (TextView) holder.findView(R.id.piyue_number);
                    rightButton = (TextView) holder.findView(R.id.piyue_right);
                    wrongButton = (TextView) holder.findView(R.id.piyue_error);

                    // Maps the grid position to the full list, for example page 2, position 1
                    // gives index 9.
                    final int index = page * 4 + position;
                    number.setText(answers.get(index).getSort() + ".");
                    // "0" highlights the right button, "1" highlights the wrong button, and any
                    // other value leaves both plain.
                    if (answers.get(index).getRightOrWrong().equals("0")) {
                        rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_piyue_dui_bg));
                        wrongButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_piyue_bai_bg));
                    } else if (answers.get(index).getRightOrWrong().equals("1")) {
                        rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_piyue_bai_bg));
                        wrongButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_piyue_cuo_bg));

                    } else {
                        rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_piyue_bai_bg));
                        wrongButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_piyue_bai_bg));

                    }


                    // Click handlers are attached only if a listener is already set when the row
                    // binds, so setAnswerListener must be called before the grid is drawn.
                    if (answerListener != null) {
                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The model is updated before the listener is told, so the value
                                // passed on is always the one just written.
                                answers.get(index).setRightOrWrong("0");
                                answerListener.onAnswerChanged(index, page, answers.get(index).getRightOrWrong());
                                adapter.notifyDataSetChanged();
                            }
                        });

                        wrongButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                answers.get(index).setRightOrWrong("1");
                                answerListener.onAnswerChanged(index, page, answers.get(index).getRightOrWrong());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            };
        } else {
            adapter.notifyDataSetChanged();
        }

        // Two columns with auto-measure on, so the RecyclerView's height can follow its rows.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    public interface AnswerListener {
        void onAnswerChanged(int answerIndex, int page, String value);
    }

    public void setAnswerListener(AnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    /**
     * Only the stored data changes here; no redraw is requested, so call this before setupRecycler
     * runs or refresh the adapter afterwards.
     */
    public void setData(List<TaskStuDananModel> answers, int page) {
        this.answers.clear();
        this.answers.addAll(answers);
        this.page = page;
    }
}
