/*
 * Edits one setting item with a seek bar whose integer progress is the value times 100, giving
 * steps of 0.01. onCreate sets the bar's maximum from the item's limit and places the thumb at the
 * current value. OK converts progress back to a float, truncates it to hundredths, raises it to
 * the minimum, writes it into the caller's list and notifies the listener. onWindowFocusChanged
 * builds recommended-value buttons and a history button that move the thumb through
 * seekbarController.
 */
package com.bralebex.floatpicture.v;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.bean.limit;
import com.bralebex.floatpicture.bean.setItemSeek;
import com.bralebex.floatpicture.bean.setli;
import com.bralebex.floatpicture.windowuntil;

import java.util.ArrayList;

public class SeekBarDialog extends Dialog {

	private float[] recommends;
	private String unit;// 该设置项的单位
	private SeekBar seekBar;// 编辑框
	private int which;// 当前被点击的Item项目
	private ArrayList<setli> setlist;
	private setItemSeek bean;// 这个是当前项的javabean,一切参数从这里来
	private onSeekCompleteListener seekCompleteListener;
	private static final float WIDTH_SCALE = 0.85f;

	public SeekBarDialog(Context c, ArrayList<setli> setlist, int which) {
		super(c, R.style.setting_dialog);
		this.setlist = setlist;
		this.which = which;
		// The entry at which must be a setItemSeek, or the cast fails.
		bean = (setItemSeek) setlist.get(which);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.seek_dialog, null);
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		if (wl != null) {
			wl.width = (int) (WIDTH_SCALE * windowuntil.getScreenW());
			window.setAttributes(wl);
		}

		limit lm = bean.getLm();
		recommends = lm.recommend;
		unit = lm.unit;

		seekBar = (SeekBar) view.findViewById(R.id.seekdialog_res);
		// A maximum of 10 gives a bar of 1000 steps, each worth 0.01.
		seekBar.setMax(lm.getMax() * 100);
		// Rounded, because the float value widened to double can fall just short: 0.29 gives
		// 28.999..., which is progress 29.
		seekBar.setProgress((int) Math.round(bean.getValue() * 100.0));

		((TextView) findViewById(R.id.seekdialog_title)).setText(bean.name);

		((TextView) findViewById(R.id.seekdialog_limit)).setText(getContext().getResources().getString(R.string.range_hint) + lm.getMin() + " - " + lm.getMax() + ":");

		view.findViewById(R.id.seekdialog_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		view.findViewById(R.id.seekdialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, progress 1234 becomes 12.34.
				float f = seekBar.getProgress() / 100f;
				// The int cast truncates toward zero and keeps at most two decimals; it does not
				// round.
				f = ((int) (f * 100)) / 100f;// 拖动条只能对%进行操作
				// The bar starts at 0, so a value below the minimum in the hint is raised to it.
				f = Math.max(f, bean.getLm().getMin());
				((setItemSeek) setlist.get(which)).setValue(f);
				// The list entry is already updated when the listener is called.
				seekCompleteListener.onSeekComplete(which, f);
				dismiss();
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The controller and buttons are rebuilt on each focus change, after layout, when the row
		// width is known.
		seekbarController controller = new seekbarController(seekBar, bean);

		ImageView recoverData = (ImageView) findViewById(R.id.seekdialog_history);
		// The tag "-1" selects the current saved value; recommend buttons use their index.
		recoverData.setTag(-1 + "");
		recoverData.setOnClickListener(controller);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.seekdialog_recommend);
		// Focus changes again when the dialog is covered or uncovered; the row is built anew.
		linearLayout.removeAllViews();
		// 动态加载推荐标签
		int width = linearLayout.getWidth() / recommends.length - 20;
		// Each button gets an equal share of the row minus 20 px, and the 10 px side margins fill
		// that gap back.
		LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnparams.setMargins(10, 0, 10, 0);
		for (int i = 0; i < recommends.length; i++) {
			// 这个for语句和onCreate共同用于创建选项卡
			TextView recommendBtn = new TextView(getContext());
			recommendBtn.setText(recommends[i] + unit);
			recommendBtn.setTag(String.valueOf(i));
			recommendBtn.setPadding(32, 32, 32, 32);
			recommendBtn.setGravity(Gravity.CENTER);
			recommendBtn.setTextColor(getContext().getResources().getColor(R.color.white));
			recommendBtn.setBackgroundResource(R.drawable.recommend_btn);
			recommendBtn.setOnClickListener(controller);
			linearLayout.addView(recommendBtn, btnparams);
		}
	}

	class seekbarController implements View.OnClickListener {

		private SeekBar seekBar;
		private setItemSeek bean;

		public seekbarController(SeekBar seekBar, setItemSeek bean) {
			this.seekBar = seekBar;
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// All tags are strings, so the tag is parsed as an int.
			int which = Integer.valueOf(String.valueOf(v.getTag()));
			if (which == -1) {
				// 最近使用状态
				seekBar.setProgress((int) Math.round(bean.getValue() * 100.0));
			} else {
				// Truncates recommend times 100 to progress; the value is raised to the minimum
				// only when OK is pressed.
				seekBar.setProgress((int) (bean.getLm().recommend[which] * 100));
			}
		}
	}

	/**
	 * 
	 * @param which:被点击的项的位置
	 * 
	 * @param v:设置好的新值
	 * 
	 */
	public interface onSeekCompleteListener {
		void onSeekComplete(int which, float v);
	}

	/**
	 * Returns this for chaining; the listener is called from the OK handler.
	 */
	public SeekBarDialog setSeekCompleteListener(onSeekCompleteListener seekCompleteListener) {
		this.seekCompleteListener = seekCompleteListener;
		return this;
	}

}
