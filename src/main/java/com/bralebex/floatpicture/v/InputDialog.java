/*
 * Edits one numeric setting item through a modal dialog. The constructor picks the entry at index
 * which from the caller's list, and onCreate sizes the window and fills the edit box and range
 * hint from that entry's limit. OK parses the text and checks it against min and max: a rejected
 * value shakes the hint red, and an accepted one is written into the shared list, passed to the
 * listener given through setInputCompleteListener, and closes the dialog. onWindowFocusChanged
 * builds a row of recommended-value buttons plus a history button, and all of them route through
 * EditTextController, which reads each view's string tag.
 */
package com.bralebex.floatpicture.v;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.bean.limit;
import com.bralebex.floatpicture.bean.setItemInput;
import com.bralebex.floatpicture.bean.setli;
import com.bralebex.floatpicture.windowuntil;

import java.util.ArrayList;

public class InputDialog extends Dialog {

	private float[] recommends;// 该设置项的推荐值数组
	private String unit;// 该设置项的单位
	private EditText ed;// 编辑框
	private TextView rangeHint;// 临时放一下会用到的一些控件
	private int which;// 当前被点击的Item项目
	private ArrayList<setli> setlist;
	private setItemInput bean;// 这个是当前项的javabean,一切参数从这里来
	private onInputCompleteListener inputCompleteListener;
	private static final float WIDTH_SCALE = 0.85f;

	/**
	 * The cast needs the entry at which to be a setItemInput, or a ClassCastException is thrown
	 * here; bean and the list entry are the same object afterwards.
	 */
	public InputDialog(Context c, ArrayList<setli> setlist, int which) {
		super(c, R.style.setting_dialog);
		this.setlist = setlist;
		this.which = which;
		bean = (setItemInput) setlist.get(which);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.inputdialog, null);
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		if (wl != null) {
			// The dialog takes 85% of the screen width, so a 1080 px screen gives a 918 px wide
			// window.
			wl.width = (int) (WIDTH_SCALE * windowuntil.getScreenW());
			window.setAttributes(wl);
		}

		limit lm = bean.getLm();
		recommends = lm.recommend;
		unit = lm.unit;

		ed = (EditText) view.findViewById(R.id.inputdialog_res);
		ed.setText(String.valueOf(bean.getValue()));

		((TextView) findViewById(R.id.inputdialog_title)).setText(bean.name);

		view.findViewById(R.id.inputdialog_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// max is an int and min is a float, so the hint reads like "0.5 - 10:" with the range text
		// prefixed.
		final int max = lm.getMax();
		final float min = lm.getMin();
		rangeHint = (TextView) findViewById(R.id.inputdialog_limit);
		rangeHint.setText(getContext().getResources().getString(R.string.range_hint) + min + " - " + max + ":");

		view.findViewById(R.id.inputdialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Float.valueOf throws NumberFormatException on empty or non-numeric text; the
					// catch below turns that into a toast and leaves the dialog open.
					float f = Float.valueOf(ed.getText().toString());
					// Both bounds are inclusive: with min 0.5 and max 10, both 0.5 and 10 are
					// accepted and 10.5 is rejected.
					if (f > max || f < min) {
						// 范围不合法
						rangeHint.setTextColor(Color.RED);
						// Moves the hint 20 px to the right and back repeatedly, so the user sees
						// which rule failed without the dialog closing.
						Animation hwShake = new TranslateAnimation(0, 20, 0, 0);  
						hwShake.setRepeatCount(3);
						hwShake.setDuration(300);
						hwShake.setRepeatCount(2);
						rangeHint.startAnimation(hwShake);
					} else {
						((setItemInput) setlist.get(which)).setValue(f);// 同时更改本class的set参数和调用activty传过来的list
						// The list entry is updated before the listener runs, so the listener
						// already sees the new value in the list.
						inputCompleteListener.onInputComplete(which, f);
						dismiss();
					}
				} catch (Exception e) {
					Toast.makeText(getContext(), R.string.e_regrex, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This runs after layout, so the recommend row has a real width. It runs on every focus
		// change, and a new controller is made each time.
		EditTextController editTextController = new EditTextController(ed, bean);

		ImageView recoverData = (ImageView) findViewById(R.id.inputdialog_history);
		// The tag "-1" marks the history button; recommend buttons carry their array index as a
		// string instead.
		recoverData.setTag(-1 + "");
		recoverData.setOnClickListener(editTextController);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.inputdialog_recommend);
		// Focus changes again when the dialog is covered or uncovered; the row is built anew.
		linearLayout.removeAllViews();
		// 动态加载推荐标签
		int width = linearLayout.getWidth() / recommends.length - 20;
		// With a 900 px row and three recommends, each button is 900/3 - 20 = 280 px wide; the 10
		// px margins on each side restore the 300 px share.
		LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnparams.setMargins(10, 0, 10, 0);
		for (int i = 0; i < recommends.length; i++) {
			// 这个for语句和onCreate共同用于创建选项卡
			TextView recommendBtn = new TextView(getContext());
			recommendBtn.setText(recommends[i] + unit);
			// The string index is parsed back in EditTextController.onClick to look up
			// recommend[i].
			recommendBtn.setTag(String.valueOf(i));
			recommendBtn.setPadding(32, 32, 32, 32);
			recommendBtn.setGravity(Gravity.CENTER);
			recommendBtn.setTextColor(getContext().getResources().getColor(R.color.white));
			recommendBtn.setBackgroundResource(R.drawable.recommend_btn);
			recommendBtn.setOnClickListener(editTextController);
			linearLayout.addView(recommendBtn, btnparams);
		}
	}

	class EditTextController implements View.OnClickListener {

		private EditText editText;
		private setItemInput bean;

		public EditTextController(EditText editText, setItemInput bean) {
			this.editText = editText;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// Every tag set in this class is a string, so it is converted to text and then parsed
			// back to an int.
			int which = Integer.valueOf(String.valueOf(v.getTag()));
			if (which == -1) {
				// 最近使用状态
				editText.setText(String.valueOf(bean.getValue()));
			} else {
				// Only the edit box changes here; the chosen value is checked against the range
				// and saved only when OK is pressed.
				editText.setText(String.valueOf(bean.getLm().recommend[which]));
			}
		}
	}

	/**
	 * additional is for the listener, mainly for saving the value into the original array
	 * 
	 * @param which:被点击的项的位置
	 * 
	 * @param v:设置好的新值
	 * 
	 */
	public interface onInputCompleteListener {
		/**
		 * which is the list index the dialog was opened with, and v has already passed the range
		 * check and been stored in the list.
		 */
		void onInputComplete(int which, float v);
	}

	/**
	 * Returns this so it can be chained onto the constructor before show().
	 */
	public InputDialog setInputCompleteListener(onInputCompleteListener inputCompleteListener) {
		this.inputCompleteListener = inputCompleteListener;
		return this;
	}

}
