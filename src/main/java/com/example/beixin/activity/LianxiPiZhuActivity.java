/*
 * Lets the user annotate an image passed in the "URL" extra on a PinchZoomCanvasView and return
 * the result as a saved JPEG. Taps on the bottom tool rows reach onClick, which sets currentMode,
 * tells the canvas which pen or interaction mode to use, and calls highlightTool; highlightTool
 * and resetTool then move the red highlight from the previous tool to the new one by tracking
 * lastMode. Text entry is a round trip: the canvas calls onShowKeyBoard, the activity shows an
 * input bar whose CanvasTextWatcher forwards each edit to the canvas, and the confirm button ends
 * it through clearInput. Finishing writes the canvas bitmap through saveCanvasImage and returns
 * its file URI with result code 2.
 */
package com.example.beixin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beixin.BaseActivity;
import com.example.beixin.data.AppInitializer;
import com.example.beixin.widget.IconTextView;
import com.example.beixin.widget.CustomDialog;
import com.example.beixin.widget.canvasview.PinchZoomCanvasView;
import com.example.zhangyi.bxzx_tob_android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LianxiPiZhuActivity extends BaseActivity implements View.OnClickListener, PinchZoomCanvasView.OnKeyBoardListener {
    /**
     * Mode codes: 0 pen, 1 text, 2 rectangle and 3 move are the ones highlightTool and resetTool
     * handle; 4 (undo) and 5 (reset) are only stored by onClick.
     */
    private int currentMode = 3;    // 默认画笔为移动
    /**
     * The tool whose row is currently red; resetTool updates it after graying that row, so it
     * names the row to gray on the next switch.
     */
    private int lastMode = 3;

    PinchZoomCanvasView canvasView;

    RelativeLayout canvasLayout;

    TextView penText;

    TextView textText;

    TextView rectangleText;

    TextView moveText;

    TextView undoText;

    TextView resetText;

    IconTextView penIcon;

    IconTextView textIcon;

    IconTextView rectangleIcon;

    IconTextView moveIcon;

    IconTextView undoIcon;

    IconTextView resetIcon;

    /**
     * Text annotation input, shown inside editLayout only between onShowKeyBoard and clearInput.
     */
    EditText inputEdit;

    /**
     * Tool bar, hidden while text is being typed so editLayout takes its place.
     */
    LinearLayout bottomLayout;

    TextView confirmText;       // 完成输入的按钮

    LinearLayout editLayout;

    LinearLayout textLayout;

    private InputMethodManager inputMethodManager;
    /**
     * Created once in onCreate and reused; it is attached to inputEdit only during a text session.
     */
    private CanvasTextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lianxi_pizhu);

        canvasView = (PinchZoomCanvasView) findViewById(R.id.canvas_view);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvas_layout);
        penText = (TextView) findViewById(R.id.text_pen);
        textText = (TextView) findViewById(R.id.text_text);
        rectangleText = (TextView) findViewById(R.id.text_rectangle);
        moveText = (TextView) findViewById(R.id.text_move);
        undoText = (TextView) findViewById(R.id.text_undo);
        resetText = (TextView) findViewById(R.id.text_reset);
        penIcon = (IconTextView) findViewById(R.id.icon_pen);
        textIcon = (IconTextView) findViewById(R.id.icon_text);
        rectangleIcon = (IconTextView) findViewById(R.id.icon_rectangle);
        moveIcon = (IconTextView) findViewById(R.id.icon_move);
        undoIcon = (IconTextView) findViewById(R.id.icon_undo);
        resetIcon = (IconTextView) findViewById(R.id.icon_reset);
        inputEdit = (EditText) findViewById(R.id.input);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        confirmText = (TextView) findViewById(R.id.confirm);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        textLayout = (LinearLayout) findViewById(R.id.text_layout);
        // These views only need listeners, so they stay local; the locals confirmText and
        // textLayout look up the same ids as the fields of the same name.
        TextView cancelText = (TextView) findViewById(R.id.cancel);
        TextView finishText = (TextView) findViewById(R.id.finish);
        TextView confirmText = (TextView) findViewById(R.id.confirm);
        LinearLayout penLayout = (LinearLayout) findViewById(R.id.pen_layout);
        LinearLayout textLayout = (LinearLayout) findViewById(R.id.text_layout);
        LinearLayout rectangleLayout = (LinearLayout) findViewById(R.id.rectangle_layout);
        LinearLayout moveLayout = (LinearLayout) findViewById(R.id.move_layout);
        LinearLayout undoLayout = (LinearLayout) findViewById(R.id.undo_layout);
        LinearLayout resetLayout = (LinearLayout) findViewById(R.id.reset_layout);

        cancelText.setOnClickListener(this);
        finishText.setOnClickListener(this);
        penLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        rectangleLayout.setOnClickListener(this);
        moveLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        // Without a non-empty "URL" extra the canvas is given no image.
        String imgUrl = this.getIntent().getStringExtra("URL");
        int REQUEST_CODE = this.getIntent().getIntExtra("REQUEST_CODE", -1);
        if (!TextUtils.isEmpty(imgUrl)) {
            canvasView.setImageUri(imgUrl);
        }

       // The text tool row stays visible only when the caller passes REQUEST_CODE 112; any other
       // value, including the -1 default for a missing extra, hides it.
       if (REQUEST_CODE != 112){
           this.textLayout.setVisibility(View.GONE);
       }

        // currentMode and lastMode are both 3 here, so highlightTool colors move red and skips
        // resetTool.
        highlightTool(currentMode);  // 初始化选中画笔
        // Registers this activity so the canvas can open the text input through onShowKeyBoard.
        canvasView.setOnKeyBoardListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        textWatcher = new CanvasTextWatcher();

    }

    /**
     * 保存画布上的图像到本地
     */
    private String saveCanvasImage() throws IOException {
        // The name is PIZHU_ plus local time to the second, so two saves within the same second
        // target the same file name.
        String title = "PIZHU_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File saveDir = AppInitializer.getInstance().getImageDir();
        // mkdir creates only the last directory level; if it fails, the save aborts with an
        // IOException that onClick turns into a toast.
        if (!saveDir.exists() && !saveDir.mkdir()) {
            throw new IOException();
        }

        File saveFile = new File(saveDir, title + ".jpg");
        // The stream is opened before the try, so finally closes it even when getCanvasBitmap or
        // compress throws; a failure to open propagates directly.
        FileOutputStream fos = new FileOutputStream(saveFile);
        try {
            Bitmap b = canvasView.getCanvasBitmap();
            // Quality 100 is the top of the 0 to 100 JPEG scale.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
        } finally {
            fos.close();
        }

        return saveDir + "/" + title + ".jpg";
    }

    /**
     * 高亮当前选中的工具
     *
     * @param mode 画笔类型
     */
    private void highlightTool(int mode) {
        // Only codes 0 to 3 change a row; 4 and 5 match no case and highlight nothing.
        switch (mode) {
            case 0: // 画笔
                penIcon.setBackgroundResource(R.drawable.circle_red);
                penText.setTextColor(getResources().getColor(R.color.red1));
                break;
            case 1: // 添加文字
                textIcon.setBackgroundResource(R.drawable.circle_red);
                textText.setTextColor(getResources().getColor(R.color.red1));
                break;
            case 2: // 画矩形
                rectangleIcon.setBackgroundResource(R.drawable.circle_red);
                rectangleText.setTextColor(getResources().getColor(R.color.red1));
                break;
            case 3: // 移动
                moveIcon.setBackgroundResource(R.drawable.circle_red);
                moveText.setTextColor(getResources().getColor(R.color.red1));
                break;
        }

        // Example: from move (lastMode 3), tapping pen sets currentMode 0 and colors pen red, then
        // resetTool(3) grays move and sets lastMode to 0.
        if (lastMode != currentMode) {
            resetTool(lastMode);
        }
    }

    /**
     * 重置工具
     *
     * @param mode 画笔类型
     */
    private void resetTool(int mode) {
        switch (mode) {
            case 0: // 画笔
                penIcon.setBackgroundResource(R.drawable.circle_gray);
                penText.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case 1: // 添加文字
                textIcon.setBackgroundResource(R.drawable.circle_gray);
                textText.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case 2: // 画矩形
                rectangleIcon.setBackgroundResource(R.drawable.circle_gray);
                rectangleText.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case 3: // 移动
                moveIcon.setBackgroundResource(R.drawable.circle_gray);
                moveText.setTextColor(getResources().getColor(R.color.text_color));
                break;
        }
        // Recording the new tool here is what lets the next switch find the row to gray.
        lastMode = currentMode;
    }

    /**
     * 显示重置对话框
     */
    private void showResetDialog() {
        CustomDialog.builder(this)
                .setTitle(R.string.piyue_reset_title)
                .setMessage(R.string.piyue_reset_hint)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button clears the canvas; no action is attached to the
                        // negative one.
                        canvasView.clear();
                    }
                }).setNegativeButton("取消")
                .create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Leaving with unsaved changes asks first; both the confirmed and the unmodified
                // case leave through onBackPressed, which sets no result here.
                if (canvasView.isModified()) {
                    CustomDialog.builder(this)
                            .setTitle("批注未保存,是否取消批注")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }).setNegativeButton("取消")
                            .create().show();

                } else {
                    onBackPressed();
                }
                break;
            case R.id.finish:
                canvasView.setInteractionMode(PinchZoomCanvasView.MODE_MOVE);

                // Only a modified canvas is saved; an unmodified one leaves through onBackPressed,
                // so the caller gets no path.
                if (canvasView.isModified()) {
                    showProgress("请稍后", "正在保存图片...");
                    try {
                        String path = saveCanvasImage();
                        Intent intent = new Intent();
                        intent.putExtra("path", "file://" + path);
                        LianxiPiZhuActivity.this.setResult(2, intent);
                        dismissProgress();
                        LianxiPiZhuActivity.this.finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("保存图片失败");
                        dismissProgress();
                    }
                } else {
                    onBackPressed();
                }
                break;
            case R.id.pen_layout:
                currentMode = 0;
                canvasView.setPenMode(PinchZoomCanvasView.PEN);
                highlightTool(currentMode);
                break;
            case R.id.text_layout:
                currentMode = 1;
                // Tapping text while text is already active does nothing, so the hint toast is not
                // repeated.
                if (lastMode != currentMode) {
                    canvasView.setPenMode(PinchZoomCanvasView.TEXT);
                    Toast.makeText(getApplicationContext(), "请点击输入的位置", Toast.LENGTH_LONG).show();
                    highlightTool(currentMode);
                }
                break;
            case R.id.rectangle_layout:
                currentMode = 2;
                canvasView.setPenMode(PinchZoomCanvasView.RECTANGLE);
                highlightTool(currentMode);
                break;
            case R.id.move_layout:
                currentMode = 3;
                canvasView.setInteractionMode(PinchZoomCanvasView.MODE_MOVE);
                highlightTool(currentMode);
                break;
            case R.id.undo_layout:
                // Undo and reset do not call highlightTool, so the previously chosen tool stays
                // red and lastMode is untouched.
                currentMode = 4;
                canvasView.undo();
                break;
            case R.id.reset_layout:
                currentMode = 5;
                showResetDialog();
                break;
            case R.id.confirm:
                clearInput();
                break;
        }
    }

    /**
     * The watcher is removed before the field is emptied, so setText("") does not send an empty
     * string to the canvas through afterTextChanged. The tool bar then returns and the canvas is
     * told to expect a touch again, reversing onShowKeyBoard.
     */
    private void clearInput() {
        inputEdit.removeTextChangedListener(textWatcher);
        inputEdit.setText("");
        bottomLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        canvasView.setTextExpectTouch(true);
    }
    /**
     * 文本输入监听
     */
    public class CanvasTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sends the whole current text on every change, so the canvas always receives the full
            // string, not a delta.
            canvasView.setInputText(s.toString());
        }
    }
    @Override
    public void onShowKeyBoard(float fx, float fy) {
        // The tap coordinates fx and fy are not used here. The field is made focusable and focused
        // before showSoftInput, because the soft keyboard attaches to the focused view.
        editLayout.setVisibility(View.VISIBLE);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, 0);
        // The watcher is added here and removed in clearInput, so only edits made during this text
        // session reach the canvas.
        inputEdit.addTextChangedListener(textWatcher);
        bottomLayout.setVisibility(View.GONE);
        canvasView.setTextExpectTouch(false);
    }
}
