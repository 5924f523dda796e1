/*
 * Backs the side-menu list: each row, inflated from left_menu_drawer or recycled, shows the header
 * text and bitmap of the ItemMenu at its position. A null list in the constructor is replaced by
 * an empty one, so the menu then has no rows.
 */
package ru.melmenia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MyAdapterMenu extends BaseAdapter
{
	private final Context context;
	private ArrayList<ItemMenu> data = new ArrayList<>();

	public MyAdapterMenu(Context context, ArrayList<ItemMenu> data)
	{
		if (data != null)
		{
			this.data = data;
		}
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		LayoutInflater lInflater = LayoutInflater.from(context);

		View view;
		// Only a null convertView is inflated; a recycled row gets its text and image replaced, so
		// none of an earlier item's content stays.
		if (convertView == null)
		{
			view = lInflater.inflate(R.layout.left_menu_drawer, parent, false);
		} else
		{
			view = convertView;
		}
		TextView titleTextView = view.findViewById(R.id.textView_menu);
		ImageView titleImageView = view.findViewById(R.id.imageView_menu);
		titleTextView.setText(data.get(position).header);
		titleImageView.setImageBitmap(data.get(position).bmp);

		return view;

	}
}
