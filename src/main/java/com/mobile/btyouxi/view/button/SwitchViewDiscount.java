/*
 * A two-state toggle drawn as a cursor that slides between two text labels. A tap anywhere toggles
 * it; a drag ends in calculateIscheck, which picks a side from the cursor's centre. changeChecked
 * records the target and cursorMove animates the cursor there. Only when the animation ends are
 * the edge fields updated, the cursor laid out through the handler, the state flipped and the
 * listener told. The cursor_* and bg_* fields are shared by touch handling, layout, animation and
 * the handler, and bg_* hold real edges only after the first changed layout.
 */
package com.mobile.btyouxi.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.mobile.btyouxi.R;

public class SwitchViewDiscount extends LinearLayout implements
		View.OnClickListener, SwitchViewApi {

	private Context context;
	/**
	 * Starts true, so the first layout puts the cursor at the left edge.
	 */
	private boolean isChecked = true;
	/**
	 * Set by changeChecked and read when the animation ends; true only when the requested side
	 * differs from the current state.
	 */
	private boolean checkedChange = false;
	private RelativeLayout sv_container;
	private ImageView iv_switch_cursor;
	private TextView switch_text_true;
	private TextView switch_text_false;
	private OnCheckedChangeListener onCheckedChangeListener;
	private static final String TAG = "SwitchViewDiscount";
	private static final int HANDLE_LAYOUT_CURSOR = 100;

	private Animation animation;
	private int cursor_left;
	private int cursor_top;
	private int cursor_right;
	private int cursor_bottom;
	private int bg_left;
	private int bg_right;
	
	private boolean isNight = false;
	
	private static final int HANDLE_LAYOUT_CURSORS = 110;
	private int cursor_leftSave;
	private int cursor_rightSave;

	/**
	 * Gap in pixels kept between the cursor and the container's left and right edges.
	 */
	private int margin = 1;	
	private int currentFlag = FLAG_MOVE_FALSE;
	private static final int FLAG_MOVE_TRUE = 1;
	private static final int FLAG_MOVE_FALSE = 2;
	
	private int mUiType = UI_NORMAL;

	/**
	 * Lays the cursor out from messages. HANDLE_LAYOUT_CURSOR applies the current edges;
	 * HANDLE_LAYOUT_CURSORS applies the edges saved by changeCursor.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case HANDLE_LAYOUT_CURSOR:
				Log.d("TAG", "layout" + cursor_left + "-" + cursor_right);
				iv_switch_cursor.layout(cursor_left, cursor_top, cursor_right,
						cursor_bottom);
				break;
			case HANDLE_LAYOUT_CURSORS:

				Log.d("TAG", "layouts" + cursor_leftSave + "-"
						+ cursor_rightSave);
				// Copying the saved edges into the live ones makes a later drag or animation start
				// from them.
				cursor_left = cursor_leftSave;
				cursor_right = cursor_rightSave;
				iv_switch_cursor.layout(cursor_leftSave, cursor_top,
						cursor_rightSave, cursor_bottom);
				break;
			}
		};
	};

	public SwitchViewDiscount(Context context, AttributeSet attrs) {
		super(context, attrs);// 构造视图
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SwitchView, 0, 0);
		// Reads the first SwitchView attribute by index, defaulting to UI_NORMAL; only the type is
		// stored, since no child views exist yet.
		int uiType = a.getInt(0, UI_NORMAL);
		setUi(uiType);
		a.recycle();
		// initView inflates through this context, so it must be set before that call.
		this.context = context;
		initView();
	}

	/**
	 * Without attributes the UI type stays UI_NORMAL.
	 */
	public SwitchViewDiscount(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/**
	 * Stores the type only; the colours change at the next changeTextColor call.
	 */
	public void setUi(int ui) {
		mUiType = ui;
	}
	
	/**
	 * Only UI_CORNER changes backgrounds; other values only change text colours.
	 */
	public void setMode(int ui) {
		mUiType = ui;
		switch (mUiType) {
		case UI_CORNER:
			this.sv_container.setBackgroundResource(R.color.background_color_dark);
			iv_switch_cursor.setBackgroundResource(R.drawable.blue_bottom_line_bg);
			break;
		}
		
		changeTextColor();
	}

	/**
	 * Edges are recorded only on a changed layout; an unchanged pass skips super.onLayout too, so
	 * the children keep their positions.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			super.onLayout(changed, l, t, r, b);
			bg_left = sv_container.getLeft();
			bg_right = sv_container.getRight();
			cursor_left = iv_switch_cursor.getLeft();
			cursor_top = iv_switch_cursor.getTop();
			cursor_right = iv_switch_cursor.getRight();
			cursor_bottom = iv_switch_cursor.getBottom();
			// a state set before this layout is shown now that the edges are known
			layoutCursor();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			changeChecked(!isChecked);

		}
	}

	public void setText(String fstTitle, String scdTitle) {
		if (!TextUtils.isEmpty(fstTitle)) {
			switch_text_true.setText(fstTitle);
		}

		if (!TextUtils.isEmpty(scdTitle)) {
			switch_text_false.setText(scdTitle);

		}
	}

	/**
	 * The switch inflates its layout into this view once, whatever the UI type.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the layout is attached and this view is returned, so the click
		// listener below is set on the switch itself and matches onClick's v == this test.
		View view = inflater.inflate(R.layout.switch_btn_blue_discount, this);

		view.setOnClickListener(this);
		sv_container = (RelativeLayout) view.findViewById(R.id.switch_layout);

		switch_text_true = (TextView) view.findViewById(R.id.switch_text_true);
		switch_text_false = (TextView) view
				.findViewById(R.id.switch_text_false);
		switch_text_true.setTextSize(17);
		switch_text_false.setTextSize(17);
		changeTextColor();
		iv_switch_cursor = (ImageView) view.findViewById(R.id.iv_switch_cursor);
		iv_switch_cursor.setClickable(false);

		// The listener returns true for every event, so touches on the cursor drag it instead of
		// toggling the switch.
		iv_switch_cursor.setOnTouchListener(new OnTouchListener() {
			int lastX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Raw screen coordinates keep the delta correct while the cursor moves under
					// the finger.
					lastX = (int) event.getRawX();
					cursor_left = v.getLeft();
					cursor_top = v.getTop();
					cursor_right = v.getRight();
					cursor_bottom = v.getBottom();
					break;
				case MotionEvent.ACTION_MOVE:
					// Example: with bg_left 0, bg_right 200, margin 1 and a 98-pixel cursor, a
					// drag to left -5 clamps to 1..99, and a drag to right 210 clamps to 101..199.
					int dx = (int) event.getRawX() - lastX;
					cursor_left = v.getLeft() + dx;
					cursor_right = v.getRight() + dx;
					if (cursor_left <= (bg_left + margin)) {
						cursor_left = bg_left + margin;
						cursor_right = cursor_left + v.getWidth();
					}
					if (cursor_right >= (bg_right - margin)) {
						cursor_right = bg_right - margin;
						cursor_left = cursor_right - v.getWidth();
					}
					v.layout(cursor_left, cursor_top, cursor_right,
							cursor_bottom);
					// Resetting lastX means each MOVE applies only the change since the previous
					// event.
					lastX = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					calculateIscheck();
					break;
				}
				return true;
			}
		});

	}

	private void calculateIscheck() {

		// Example: a container width of 200 gives a center of 100. A 98-pixel cursor at left 40
		// has its centre at 89 and settles checked; at left 60 its centre is 109 and it settles
		// unchecked.
		float center = (float) ((bg_right - bg_left) / 2.0);

		float cursor_center = (float) ((cursor_right - cursor_left) / 2.0);

		if (cursor_left + cursor_center <= center) {
			changeChecked(true);
		} else {
			changeChecked(false);
		}
	}

	/**
	 * Dropping or requesting the current side still slides the cursor back to that edge, but
	 * leaves the state and the listener untouched.
	 */
	private void changeChecked(boolean isChecked) {

		if (this.isChecked != isChecked) {
			checkedChange = true;
		} else {
			checkedChange = false;

		}

		if (isChecked) {
			this.currentFlag = FLAG_MOVE_TRUE;
		} else {
			this.currentFlag = FLAG_MOVE_FALSE;
		}
		cursorMove();
	}

	/**
	 * i is the distance from the cursor to its target edge. The animation only moves the drawing,
	 * so onAnimationEnd sets the real position.
	 */
	private void cursorMove() {
		animation = null;
		final int i;
		if (currentFlag == FLAG_MOVE_TRUE) {
			// Example: cursor_left 60, bg_left 0 and margin 1 give i 59, a 59-pixel slide to the
			// left.
			i = cursor_left - bg_left - margin;
			animation = new TranslateAnimation(0, (-i), 0, 0);
		} else {
			i = bg_right - margin - cursor_right;
			animation = new TranslateAnimation(0, i, 0, 0);
		}
		animation.setDuration(100);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				if (currentFlag == FLAG_MOVE_TRUE) {
					cursor_left = cursor_left - i;
					cursor_right = cursor_left
							+ iv_switch_cursor.getWidth();
				} else {
					// The unchecked side is pinned straight to the right edge; the checked side is
					// reached by subtracting i, which lands on bg_left + margin.
					cursor_right = bg_right - margin;
					
					cursor_left = cursor_right
							- iv_switch_cursor.getWidth();
				}
				// The cursor is laid out at the new edges through the handler 5 ms later.
				mHandler.sendEmptyMessageDelayed(HANDLE_LAYOUT_CURSOR, 5);
				if (checkedChange) {
					// Flipped only here, so isChecked and the listener report the new state once
					// the cursor has arrived.
					isChecked = !isChecked;

					 if (onCheckedChangeListener != null) {
						 onCheckedChangeListener.onCheckedChanged(isChecked);
					 }

					changeTextColor();
				}
			}

		});

		iv_switch_cursor.startAnimation(animation);
	}

	public void saveCursor() {
		
		// Stores the current edges under the preference name "iamge_cursor" with keys left and
		// right; changeCursor can apply such values later.
		PreferencesUtils.setPreferences(context, "iamge_cursor", "left",
				cursor_left);
		PreferencesUtils.setPreferences(context, "iamge_cursor", "right",
				cursor_right);
		
	}

	public void changeCursor(int left, int right) {
		cursor_leftSave = left;
		cursor_rightSave = right;

		// Applied 200 ms later through the handler, which also makes them the live edges.
		mHandler.sendEmptyMessageDelayed(HANDLE_LAYOUT_CURSORS, 200);
	}

	private void changeTextColor() {

		// Returns early if the text views have not been found yet.
		if (switch_text_false == null || switch_text_true == null) {
			return;
		}

		// The checked side's label gets the highlight colour and the other label the dim one, with
		// a night palette chosen when isNight is set.
		switch (mUiType) {
		case UI_CORNER_NIGHT:
		case UI_CORNER:
			if (isChecked) {
				if(isNight){
					switch_text_true.setTextColor(Color.parseColor("#2E4475"));
					switch_text_false.setTextColor(Color.parseColor("#ffffff"));
				}else{
					switch_text_false.setTextColor(Color.parseColor("#666666"));
					switch_text_true.setTextColor(Color.parseColor("#007ADF"));
				}
			} else {
				if(isNight){
					switch_text_false.setTextColor(Color.parseColor("#2E4475"));
					switch_text_true.setTextColor(Color.parseColor("#ffffff"));
				}else {
					switch_text_false.setTextColor(Color.parseColor("#007ADF"));
					switch_text_true.setTextColor(Color.parseColor("#666666"));
				}
			}
			break;
		default:
			if (isChecked) {
				if(isNight){
					switch_text_true.setTextColor(Color.parseColor("#A8A8A8"));
					switch_text_false.setTextColor(Color.parseColor("#535353"));
				}else {
					switch_text_true.setTextColor(Color.BLACK);
					switch_text_false.setTextColor(Color.GRAY);
				}

			} else {
				if(isNight){
					switch_text_true.setTextColor(Color.parseColor("#535353"));
					switch_text_false.setTextColor(Color.parseColor("#A8A8A8"));
				}else {
					switch_text_true.setTextColor(Color.GRAY);
					switch_text_false.setTextColor(Color.BLACK);
				}
			}
			break;
		}

	}

	/**
	 * Example: with bg 0..200, margin 1 and a 98-pixel cursor, checked gives 1..99 and unchecked
	 * gives 101..199; before the first changed layout, bg_* are 0.
	 */
	private void layoutCursor() {

		if (isChecked) {
			cursor_left = bg_left + margin;
			cursor_right = bg_left + margin + iv_switch_cursor.getWidth();
		} else {
			cursor_left = bg_right - margin - iv_switch_cursor.getWidth();
			cursor_right = bg_right - margin;
		}
		iv_switch_cursor.layout(cursor_left, cursor_top, cursor_right,
				cursor_bottom);
		changeTextColor();
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Unlike a tap, this notifies the listener at once and jumps the cursor without animation;
	 * passing the current value only re-lays out the cursor.
	 */
	public void setChecked(boolean isChecked) {
		if (this.isChecked != isChecked) {
			this.isChecked = isChecked;
			if (onCheckedChangeListener != null) {
				 onCheckedChangeListener.onCheckedChanged(isChecked);
			 }
		}
		layoutCursor();
	}


	@Override
	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		 this.onCheckedChangeListener = onCheckedChangeListener;
	}
}
