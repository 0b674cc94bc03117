/*
 * Supplies one row view per LevelItem for a level-selection list. A level whose state flag is -1
 * is drawn locked with no text. Any other level gets a background picked by the value stored in
 * the private "GameInfo" preferences under "level" plus its flag, and a number image picked from
 * the flag itself.
 */
package cn.solrelin.game.nvw.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solrelin.game.nvw.R;

import java.util.ArrayList;
import java.util.List;

public class PointAdapter extends ArrayAdapter<LevelItem> {

	private LayoutInflater mInflater;
	private List<LevelItem> mData;
	Typeface typeface;
	SharedPreferences share;
	Context context;

	public PointAdapter(Context context, int resource,
			ArrayList<LevelItem> data) {
		super(context, resource, data);
		mInflater = LayoutInflater.from(context);
		mData = data;
		this.context = context;
		share = context.getSharedPreferences("GameInfo",
				Context.MODE_PRIVATE);
		typeface = Typeface.createFromAsset(context.getAssets(), "Accent-Regular.ttf");
	}

	/**
	 * Ignores convertView and inflates a new row on each call, so the ViewHolder only groups the
	 * two child views for this call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.pointitem, null);
		holder.img = (TextView) view.findViewById(R.id.pointitem);
		holder.imgNum = (ImageView) view.findViewById(R.id.imgv);
		if(mData.get(position).getStateflag() == -1){
			//设置没有解锁
			holder.img.setBackgroundResource(R.drawable.pointbg_lock);
			holder.img.setText("");
		}else{
			// Stored values 0 to 3 each select a selector background, and a missing key reads as
			// 0. Any other value keeps the layout's own background.
			switch (share.getInt("level"+mData.get(position).getStateflag(), 0)) {
			case 0:
				holder.img.setBackgroundResource(R.drawable.bg_point_selector);
				break;

			case 1:
				holder.img.setBackgroundResource(R.drawable.bg_point1_selector);
				break;

			case 2:
				holder.img.setBackgroundResource(R.drawable.bg_point2_selector);
				break;

			case 3:
				holder.img.setBackgroundResource(R.drawable.bg_point3_selector);
				break;

			default:
				break;
			}
			
			// Numbers cycle from 1 to 16: a multiple of 16 uses num16, otherwise the remainder is
			// used, so flag 17 shows num1 and flag 32 shows num16.
			if(mData.get(position).getStateflag() % 16 == 0)
				holder.imgNum.setImageResource(context.getResources().getIdentifier("num"+16, "drawable", context.getPackageName()));
			else
				holder.imgNum.setImageResource(context.getResources().getIdentifier("num"+mData.get(position).getStateflag() % 16, "drawable", context.getPackageName()));
		}
		
		return view;
	}

	public final class ViewHolder {
		public TextView img;
		public ImageView imgNum;
	}
}
