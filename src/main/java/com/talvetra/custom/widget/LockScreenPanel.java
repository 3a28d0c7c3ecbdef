/*
 * Builds a PIN entry panel in code: a row of circular dots, a tip line, a 3-column digit keypad,
 * and a bottom row with cancel and delete labels, styled from the LockScreenPanel attributes. Key
 * presses append digits to a shared StringBuilder and fill the dot at the new length's index, and
 * delete() and resetResult() empty those dots again. When the buffer reaches pinLength the
 * InputListener receives the whole PIN. An optional INumberClickListener can swallow a key before
 * it is recorded. showErrorStatus() vibrates, shakes the dots and then clears the input.
 */
package com.talvetra.custom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bbsdk.custom.R;

import java.util.ArrayList;
import java.util.List;

public class LockScreenPanel extends LinearLayout {
    private static final String TAG = LockScreenPanel.class.getSimpleName();
    /**
     * 上下文
     */
    private Context context;
    /**
     * 结果容器
     */
    private LinearLayout dotContainer;
    /**
     * 结果项图标
     */
    private ArrayList<CircleImageView> dots;

    /**
     * 密码缓存
     */
    private StringBuilder inputBuffer;
    /**
     * 提示文字
     */
    private TextView tipTextView;
    /**
     * 数字键盘标签
     */
    private String[] keypadLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0"};
    /**
     * 取消
     */
    private String cancelText;
    /**
     * Cancel label colour, read from attributes; 0 when unset, which is transparent.
     */
    private int cancelTextColor;
    /**
     * Cancel label size in pixels, applied with COMPLEX_UNIT_PX; defaults to 16sp converted
     * through sp2px.
     */
    private float cancelTextSize;
    /**
     * Kept as a field so setCancelTvVisible can toggle it after construction.
     */
    private TextView cancelTextView;
    /**
     * 删除
     */
    private String deleteText;
    /**
     * Delete label colour; 0 (transparent) when the attribute is missing.
     */
    private int deleteTextColor;
    /**
     * Delete label size in pixels, default 16sp via sp2px.
     */
    private float deleteTextSize;
    /**
     * 密码位数
     */
    private int pinLength;
    /**
     * 数字按钮宽高
     */
    private int numberSize;
    /**
     * 数字按钮背景
     */
    private int numberBackground;
    /**
     * 数字字体大小
     */
    private int numberTextSize;
    /**
     * 数字字体颜色
     */
    private int numberTextColor;
    /**
     * 数字按钮左右间距
     */
    private int numberHorizontalGap;
    /**
     * 数字按钮上下间距
     */
    private int numberVerticalGap;
    /**
     * 结果项图标半径
     */
    private int dotRadius;
    /**
     * 结果项图标间距
     */
    private int dotGap;
    /**
     * 结果项图标描边宽度
     */
    private int strokeWidth;
    /**
     * 错误震动
     */
    private Vibrator vibrator;

    /**
     * Called once the buffer holds exactly pinLength digits, with the full entry as the argument.
     */
    public interface InputListener {
        void inputFinish(String psw);
    }

    public interface INumberClickListener {
        /**
         * 拦截点击事件
         * @return true 拦截 ;false 不拦截
         */
        boolean onIntercept(String number);
    }

    /**
     * 数字点击监听
     */
    private INumberClickListener numberClickListener;
    /**
     * Optional; when null, a complete PIN is still kept in the buffer but nobody is told.
     */
    private InputListener inputListener;

    public LockScreenPanel(Context context) {
        this(context, null);
    }

    public LockScreenPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // All sizes are read as dimensions in pixels; most default to 0, so a layout that omits
        // num_wh or result_iv_radius gives zero-sized keys or dots.
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.LockScreenPanel);
        deleteText = typedArray.getString(R.styleable.LockScreenPanel_delete_text);
        deleteTextColor = typedArray.getColor(R.styleable.LockScreenPanel_delete_text_color, 0);
        deleteTextSize = typedArray.getDimension(R.styleable.LockScreenPanel_delete_text_size, sp2px(16));
        cancelText = typedArray.getString(R.styleable.LockScreenPanel_cancel_text);
        cancelTextColor = typedArray.getColor(R.styleable.LockScreenPanel_cancel_text_color, 0);
        cancelTextSize = typedArray.getDimension(R.styleable.LockScreenPanel_cancel_text_size, sp2px(16));
        // Number of dots and the cap on buffered digits; defaults to 6.
        pinLength = typedArray.getInt(R.styleable.LockScreenPanel_num_count, 6);
        numberSize = (int) typedArray.getDimension(R.styleable.LockScreenPanel_num_wh, 0);
        numberBackground = typedArray.getResourceId(R.styleable.LockScreenPanel_num_background, 0);
        numberTextSize = (int) typedArray.getDimension(R.styleable.LockScreenPanel_num_text_size, 0);
        numberTextColor = typedArray.getColor(R.styleable.LockScreenPanel_num_text_color, 0);
        numberHorizontalGap = (int) typedArray.getDimension(R.styleable.LockScreenPanel_num_lr_gap, 0);
        numberVerticalGap = (int) typedArray.getDimension(R.styleable.LockScreenPanel_num_tb_gap, 0);
        dotRadius = (int) typedArray.getDimension(R.styleable.LockScreenPanel_result_iv_radius, 0);
        dotGap = (int) typedArray.getDimension(R.styleable.LockScreenPanel_result_iv_gap, 0);

        typedArray.recycle();
        // Must be set before initView, because each CircleImageView copies strokeWidth into its
        // paint when created.
        strokeWidth = dp2px(2);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // dots and inputBuffer are created before initView, since initDots fills the list and key
        // handlers write to the buffer.
        dots = new ArrayList<>();
        inputBuffer = new StringBuilder();
        initView();
    }

    public void setTipText(String msg){
        tipTextView.setText(msg);
    }

    /**
     * The order of calls fixes the vertical order of children in this vertical layout: dots, tip,
     * keypad, bottom row.
     */
    public void initView() {
        configureRoot();
        initDots();
        initTipText();
        initKeypad();
        initBottomRow();
    }

    private void configureRoot() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void initDots() {
        dotContainer = new LinearLayout(context);
        // One dot per PIN digit; dots.get(i) is the dot lit when the buffer reaches length i + 1.
        for (int i = 0; i < pinLength; i++) {
            CircleImageView imageView = new CircleImageView(context);
            dots.add(imageView);
            // dotRadius is used as both width and height, so it is the dot's diameter in pixels.
            LayoutParams params = new LayoutParams(dotRadius, dotRadius);
            // Only dots after the first get a left gap, so n dots take n * dotRadius + (n - 1) *
            // dotGap pixels.
            if(i != 0){
                params.leftMargin = dotGap;
            }
            imageView.setLayoutParams(params);
            dotContainer.addView(imageView);
        }
        LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerParams.bottomMargin = dp2px(18);
        dotContainer.setLayoutParams(containerParams);
        addView(dotContainer);
    }

    private void initTipText() {
        tipTextView = new TextView(context);
        tipTextView.setTextColor(numberTextColor);
        tipTextView.setTextSize(14);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = dp2px(18);
        tipTextView.setLayoutParams(params);
        addView(tipTextView);
    }

    private void initKeypad() {
        GridLayout gridLayout = new GridLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        gridLayout.setLayoutParams(params);
        gridLayout.setColumnCount(3);
        // The 11 labels fill rows of 3: 1-3, 4-6, 7-9, then the empty label at index 9 and "0" at
        // index 10, which lands in the middle column.
        for (int i = 0; i < keypadLabels.length; i++) {
            final RelativeLayout keyButton = new RelativeLayout(context);
            keyButton.setBackgroundResource(numberBackground);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(numberSize, numberSize);
            // A new RelativeLayout has no layout params yet, so this branch runs for every
            // middle-column key (i % 3 == 1, i.e. 1, 4, 7, 10).
            if (i % 3 == 1 && keyButton.getLayoutParams() == null) { // 给中间一列的item加左右边距
                GridLayout.LayoutParams btnParams = new GridLayout.LayoutParams();
                btnParams.leftMargin = btnParams.rightMargin = numberHorizontalGap;
                keyButton.setLayoutParams(btnParams);
            }
            // Runs only when the first branch did not assign params, so left and right columns get
            // a bottom gap, while middle keys get only horizontal gaps.
            if (keyButton.getLayoutParams() == null) { // 给上下行item加上下边距
                GridLayout.LayoutParams btnParams = new GridLayout.LayoutParams();
                btnParams.bottomMargin = numberVerticalGap;
                keyButton.setLayoutParams(btnParams);
            }
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            final TextView label = new TextView(context);
            label.setText(keypadLabels[i]);
            label.setTextColor(numberTextColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
            label.setGravity(Gravity.CENTER);
            label.setLayoutParams(relativeLayoutParams);
            // Reacts on ACTION_DOWN rather than on a click, and always returns true so the label
            // keeps receiving the rest of the gesture, including ACTION_UP.
            label.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            if (numberClickListener != null) {
                                // If the interceptor returns true the key is neither highlighted
                                // nor recorded.
                                if (numberClickListener.onIntercept(label.getText().toString())) return true;
                            }
                            // Selected state lets a selector background on numberBackground show
                            // the pressed look until ACTION_UP.
                            keyButton.setSelected(true);
                            // Once the buffer is full, further keys are ignored until delete or
                            // resetResult shortens it.
                            if (inputBuffer.length() < pinLength) {
                                inputBuffer.append(label.getText());
                                // With pinLength 6, the third digit makes length 3 and fills
                                // dots.get(2).
                                dots.get(inputBuffer.length() - 1).setFillCircle();
                                if (inputListener != null)
                                    if (inputBuffer.length() == pinLength) inputListener.inputFinish(inputBuffer.toString());
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            keyButton.setSelected(false);
                            break;
                    }
                    return true;
                }
            });
            keyButton.addView(label);
            gridLayout.addView(keyButton);
            // Index 9 has an empty label; hiding it while still adding it keeps its grid cell, so
            // "0" stays under the 8.
            if (i == 9) {
                keyButton.setVisibility(INVISIBLE);
            }
        }
        addView(gridLayout);
    }

    /**
     * Cancel is pinned to the left edge and delete to the right edge of a full-width row 20dp
     * below the keypad.
     */
    private void initBottomRow() {
        RelativeLayout bottomLayout = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp2px(20);
        bottomLayout.setLayoutParams(params);
        addView(bottomLayout);
        addCancelView(bottomLayout);
        addDeleteView(bottomLayout);
    }

    private void addCancelView(RelativeLayout parent) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelTextView = new TextView(context);
        cancelTextView.setText(cancelText);
        cancelTextView.setTextColor(cancelTextColor);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancelTextSize);
        cancelTextView.setLayoutParams(params);
        cancelTextView.setPadding(dp2px(4), dp2px(4), dp2px(4), dp2px(4));
        parent.addView(cancelTextView);
        // The fixed id lets outside code find the cancel label, for example to attach its own
        // click handler, since none is set here.
        cancelTextView.setId(R.id.lock_screen_psw_cancel);
    }

    private void addDeleteView(RelativeLayout parent) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView label = new TextView(context);
        label.setText(deleteText);
        label.setTextColor(deleteTextColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, deleteTextSize);
        label.setLayoutParams(params);
        label.setPadding(dp2px(4), dp2px(4), dp2px(4), dp2px(4));
        parent.addView(label);
        // Each tap removes one digit through delete().
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE; as the label is aligned left in a RelativeLayout, the delete
     * label keeps its place.
     */
    public void setCancelTvVisible(boolean isVisible) {
        cancelTextView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void showErrorStatus() {
        // Pattern of off/on durations in ms; repeat index -1 plays it once.
        vibrator.vibrate(new long[]{100, 100, 100, 100}, -1);
        List<Animator> animators = new ArrayList<>();
        // Shakes the dot row 50px left, right, left, then back to rest over 400ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(dotContainer, "translationX", -50, 50, -50, 0);
        animator1.setDuration(400);
        animators.add(animator1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Input is cleared only when the shake finishes, so the filled dots stay visible
                // during the animation.
                resetResult();
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
    }

    public void delete() {
        // Nothing to remove on an empty buffer; this guard also keeps dots.get(-1) from being
        // reached.
        if (inputBuffer.length() == 0) return;
        // The last filled dot is at index length - 1, so it is emptied before the character is
        // removed.
        dots.get(inputBuffer.length() - 1).setStrokeCircle();
        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
    }

    public void resetResult() {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setStrokeCircle();
        }
        // The buffer never exceeds pinLength, so deleting up to pinLength empties it.
        inputBuffer.delete(0, pinLength);
    }

    public void setInputListener(InputListener onInputListener) {
        inputListener = onInputListener;
    }
    public void setNumberClickListener(INumberClickListener numberClickListener) {
        this.numberClickListener = numberClickListener;
    }

    /**
     * Inner, non-static class: its paint takes numberTextColor and strokeWidth from the enclosing
     * panel when constructed.
     */
    public class CircleImageView extends AppCompatImageView {
        private Paint paint;
        private int width;
        private int height;
        public CircleImageView(Context context) {
            this(context,null);
        }
        public CircleImageView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }
        public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }
        /**
         * 初始化画笔等
         */
        public void initView(Context context) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(numberTextColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setAntiAlias(true);
        }
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Size is cached here because draw needs the laid-out size to place the circle.
            width = w;
            height = h;
        }
        @Override
        public void draw(Canvas canvas) {
            // Drawn before super.draw, so any image content sits over the ring; a 40px view gets
            // center (20, 20) and radius 14.
            canvas.drawCircle(width/2,height/2,width/2-6,paint);
            super.draw(canvas);
        }
        //实心圆
        public void setFillCircle(){
            // Switches the same paint between fill and outline, so a dot's look is a single style
            // flag.
            paint.setStyle(Paint.Style.FILL);
            invalidate();
        }
        //空心圆
        public void setStrokeCircle(){
            paint.setStyle(Paint.Style.STROKE);
            invalidate();
        }
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: at density 3, 18dp gives 54.5, truncated
        // to 54.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public int sp2px(float spValue) {
        // Uses system display metrics, not this view's context, to scale by the user's font size.
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
