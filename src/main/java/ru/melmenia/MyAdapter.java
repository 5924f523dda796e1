/*
 * Backs a ListView of rate rows. Each getView call reuses or inflates an item_view row and fills
 * its texts, flag bitmap and arrow from the Item at that position. The list given to the
 * constructor is kept by reference, so the caller's later changes to it appear on the next redraw.
 */
package ru.melmenia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

class MyAdapter extends BaseAdapter
{
	private final Context context;
	/**
	 * Starts empty so that a null list passed to the constructor gives zero rows instead of
	 * failing in getCount.
	 */
	private ArrayList<Item> data = new ArrayList<>();

	public MyAdapter(Context context, ArrayList<Item> data)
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
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		LayoutInflater lInflater = LayoutInflater.from(context);


		View view;
		// A recycled row already has the item_view structure, so only a null convertView is
		// inflated; every field below is overwritten so no value from the previous item remains.
		if (convertView == null)
		{
			view = lInflater.inflate(R.layout.item_view, parent, false);
		} else
		{
			view = convertView;
		}

		TextView valueView = view.findViewById(R.id.valueView);
		TextView nominalView = view.findViewById(R.id.nominalView);
		TextView nameView = view.findViewById(R.id.nameView);
		TextView differenceView = view.findViewById(R.id.differenceView);
		ImageView img_photo = view.findViewById(R.id.image_flag);
		ImageView iconImageView = view.findViewById(R.id.image_arrow);


		valueView.setText(data.get(position).corrency);
		// The label joins the R.string.za text, a space and header; for example, a header of "10"
		// gives the za text followed by " 10".
		String str = context.getString(R.string.za) + " " + data.get(position).header;
		nominalView.setText(str);
		nameView.setText(data.get(position).subHeader);
		differenceView.setText(data.get(position).difference);
		img_photo.setImageBitmap(data.get(position).bmp);

		// upDown decides which colour means a rise, and arrow then picks up or down. With "красная
		// вверх", true gives the red up arrow and false the green down arrow. With "зеленая
		// вверх", the colours swap. Any other value leaves the arrow image and text colour as the
		// recycled row had them.
		switch (data.get(position).upDown)
		{
			case "красная вверх":
				if (data.get(position).arrow)
				{
					iconImageView.setImageResource(R.drawable.reduparrow);
					differenceView.setTextColor(ContextCompat.getColor(context,R.color.reddivider));
				}else
				{
					iconImageView.setImageResource(R.drawable.greendownarrow);
					differenceView.setTextColor(ContextCompat.getColor(context,R.color.dark_green));
				}

				break;
			case "зеленая вверх":
				if (data.get(position).arrow)
				{
					iconImageView.setImageResource(R.drawable.greenuparrow);
					differenceView.setTextColor(ContextCompat.getColor(context,R.color.dark_green));
				}else
				{
					iconImageView.setImageResource(R.drawable.reddownarrow);
					differenceView.setTextColor(ContextCompat.getColor(context,R.color.reddivider));
				}

				break;
		}


		return view;

	}
}
