/*
 * Builds an alphabet index bar from a hidden hint TextView followed by a vertical RecyclerView of
 * 28 labels ("↑", A–Z, "#"), styled from the ContactsSideBar attributes. A tap on a label reports
 * its position and text through ISideBarListener. Dragging hit-tests the raw touch point against
 * each laid-out row, highlights that row, shows its letter in the hint view vertically centred on
 * it, and notifies the listener. Lifting or cancelling clears the highlight, hides the hint and
 * notifies the listener again.
 */
package com.dorratia.im.widget.contacts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.utils.ViewPositionUtils;
import com.dorratia.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表滑动字母索引栏
 */
public class ContactsSideBar extends LinearLayout {
	/**
	 * Values 0–4 map to LEFT, RIGHT, CENTER, TOP and BOTTOM in setupHintView; any other value
	 * keeps the TextView's default gravity.
	 */
	private int gravityMode;
	private int letterWidth;
	/**
	 * Serves as the hint view's height and, halved, as the top and bottom padding of the letter
	 * list.
	 */
	private int padding;
	private int letterTextSize;
	private int hintTextColor;
	private int letterBackgroundRes;
	private int rightMargin;

	private int selectedItemTextColor;
	private int itemTextColor;

	/**
	 * Row highlighted during the current drag; its text reverts to itemTextColor when another row
	 * is chosen or the touch ends.
	 */
	private View selectedView;

	private TextView hintView;

	public interface ISideBarListener {
		void onSideBarClick(int position, String item);

		void onTouchPretreatment();

		void onTouchMove(String item);

		void onTouchActionUp();
	}

	private ISideBarListener sideBarListener;

	public void setSideBarListener(ISideBarListener sideBarListener) {
		this.sideBarListener = sideBarListener;
	}

	public ContactsSideBar(Context context) {
		this(context, null);
	}

	public ContactsSideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactsSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ContactsSideBar);
		// Attributes are read by styleable index, so these numbers must follow the declared
		// attribute order; unset dimensions become 0 and the hint colour defaults to black.
		letterWidth = (int) typedArray.getDimension(8, 0);
		padding = (int) typedArray.getDimension(4, 0);
		letterTextSize = (int) typedArray.getDimension(7, 0);
		hintTextColor = typedArray.getColor(6, Color.BLACK);
		letterBackgroundRes = typedArray.getResourceId(2, 0);
		gravityMode = typedArray.getInt(3, 0);
		rightMargin = (int) typedArray.getDimension(5, 0);

		selectedItemTextColor = typedArray.getColor(0, 0);
		itemTextColor = typedArray.getColor(1, 0);
		typedArray.recycle();
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		// The hint view is added first so it precedes the list in the horizontal layout.
		setupHintView();
		setupLetterList();
	}

	private void setupLetterList() {
		RecyclerView rv = new RecyclerView(getContext());
		addView(rv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Integer halving: a padding of 25 gives 12 pixels above and below.
		rv.setPadding(0, padding/2, 0, padding/2);
		rv.setOverScrollMode(OVER_SCROLL_NEVER);

		List<String> letters = new ArrayList<>(28);
		letters.add("↑");
		// Looping up to 'Z'+1 includes 'Z', giving 26 letters between the arrow and "#", 28
		// entries in all.
		for (char i = 'A'; i < 'Z'+1; i++) {
			letters.add(String.valueOf(i));
		}
		letters.add("#");
		LetterAdapter adapter = new LetterAdapter(letters);
		rv.setAdapter(adapter);

		LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		rv.setLayoutManager(llm);

		adapter.setOnItemClickListener((adapter1, view, position) -> {
			// The adapter holds this same list, so the click position indexes it directly.
			String item = letters.get(position);
			if (sideBarListener != null) {
				sideBarListener.onSideBarClick(position, item);
			}
		});
		// Always returns false, so RecyclerView still handles the events itself and item clicks
		// keep working.
		rv.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					int position = findItemAt(llm, event.getRawX(), event.getRawY());
					// -1 means the finger is over no laid-out row, such as the padding, so nothing
					// changes.
					if (position == -1) {
						return false;
					}
					if (sideBarListener != null) {
						sideBarListener.onTouchPretreatment();
					}
					if (selectedView != null) {
						selectedView.setActivated(false);
						((TextView)selectedView.findViewById(R.id.letter)).setTextColor(itemTextColor);
					}
					// Non-null here because findItemAt returns a position only when its view
					// exists.
					View newSelectedView = llm.findViewByPosition(position);
					newSelectedView.setActivated(true);
					((TextView)newSelectedView.findViewById(R.id.letter)).setTextColor(selectedItemTextColor);
					selectedView = newSelectedView;
					String letter = adapter.getItem(position);
					hintView.setText(letter);
					hintView.setVisibility(VISIBLE);
					if (sideBarListener != null) {
						sideBarListener.onTouchMove(letter);
					}

					int hintViewHeight = hintView.getHeight();
					Rect rect = ViewPositionUtils.getViewPosition(newSelectedView);
					// For a row spanning 400–440 and a hint 30 high, the hint top is 420 − 15 =
					// 405; if the sidebar's top is 100, topMargin becomes 305.
					int hintViewTop = (rect.top + rect.bottom) / 2 - hintViewHeight / 2;

					MarginLayoutParams lp = (MarginLayoutParams) hintView.getLayoutParams();
					lp.topMargin = hintViewTop - ViewPositionUtils.getViewPosition(ContactsSideBar.this).top;
					hintView.setLayoutParams(lp);
					break;
				case MotionEvent.ACTION_CANCEL:
				// Cancel is handled like lift, so an interrupted drag still hides the hint and
				// clears the highlight.
				case MotionEvent.ACTION_UP:
					if (selectedView != null) {
						selectedView.setActivated(false);
						((TextView)selectedView.findViewById(R.id.letter)).setTextColor(itemTextColor);
					}
					hintView.setText("");
					hintView.setVisibility(GONE);
					if (sideBarListener != null) {
						sideBarListener.onTouchActionUp();
					}
					break;
			}
			return false;
		});
	}

	class LetterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

		public LetterAdapter(List<String> data) {
			super(R.layout.contacts_sidebar_item, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, String item) {
			bindLetter(helper, item);
		}

		protected void bindLetter(BaseViewHolder holder, String letter) {
			holder.setText(R.id.letter, letter);
		}
	}

	/**
	 * Scans every adapter position in order, skips rows that are not laid out, and returns the
	 * first row containing the point.
	 */
	private int findItemAt(RecyclerView.LayoutManager rvLayoutManager, float x, float y) {
		for (int i = 0; i < rvLayoutManager.getItemCount(); i++) {
			View view = rvLayoutManager.findViewByPosition(i);
			// Raw coordinates are truncated to whole pixels before the hit test.
			if (view != null && ViewPositionUtils.checkPointInView(view, new Point((int)x, (int)y))) {
				return i;
			}
		}
		return -1;
	}

	private void setupHintView() {
		hintView = new TextView(getContext());
		addView(hintView, letterWidth, padding);
		hintView.setTextColor(hintTextColor);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterTextSize);
		hintView.setBackgroundResource(letterBackgroundRes);
		hintView.setVisibility(GONE);
		switch (gravityMode) {
			case 0:
				hintView.setGravity(Gravity.LEFT);
				break;
			case 1:
				hintView.setGravity(Gravity.RIGHT);
				break;
			case 2:
				hintView.setGravity(Gravity.CENTER);
				break;
			case 3:
				hintView.setGravity(Gravity.TOP);
				break;
			case 4:
				hintView.setGravity(Gravity.BOTTOM);
				break;
			default:
				break;
		}
		MarginLayoutParams lp;
		// addView with a width and height gives LinearLayout params, which extend
		// MarginLayoutParams, so the cast branch normally runs; the null branch builds params of
		// the same size.
		if (hintView.getLayoutParams() == null) {
			lp = new MarginLayoutParams(letterWidth, padding);
		} else {
			lp = (MarginLayoutParams) hintView.getLayoutParams();
		}
		// Sets the gap between the hint view and the letter list.
		lp.rightMargin = rightMargin;

		hintView.setLayoutParams(lp);
	}
}
