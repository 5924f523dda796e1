/*
 * RecyclerView version of the rate row adapter. onCreateViewHolder inflates item_view and captures
 * the parent's context, and onBindViewHolder fills a ViewHolder from the Item at that position. A
 * tap on the row opens the Convert screen and logs a Firebase select-content event. The context
 * field is set only in onCreateViewHolder, which RecyclerView calls before it binds any holder.
 */
package ru.melmenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class MyKursiAdapter extends RecyclerView.Adapter<MyKursiAdapter.ViewHolder>
{
	private final List<Item> data;
	/**
	 * Taken from the parent in onCreateViewHolder because the constructor gets no context;
	 * getString, getColor and startActivity during binding all use it.
	 */
	private Context context;

	MyKursiAdapter(List<Item> data)
	{
		this.data = data;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		context = parent.getContext();
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{

		final Item item = data.get(position);

		holder.corrency.setText(item.corrency);

		String str = context.getString(R.string.za) + " " + item.header;
		holder.header.setText(str);

		holder.subHeader.setText(item.subHeader);

		holder.difference.setText(item.difference);

		holder.img_photo.setImageBitmap(item.bmp);

		// Same colour rule as the list adapter. "красная вверх" maps a true arrow to red-up and
		// false to green-down, and "зеленая вверх" maps true to green-up and false to red-down.
		// Other values keep what the recycled holder last showed.
		switch (item.upDown)
		{
			case "красная вверх":
				if (item.arrow)
				{
					holder.img_arrow.setImageResource(R.drawable.reduparrow);
					holder.difference.setTextColor(ContextCompat.getColor(context,R.color.reddivider));
				}else
				{
					holder.img_arrow.setImageResource(R.drawable.greendownarrow);
					holder.difference.setTextColor(ContextCompat.getColor(context,R.color.dark_green));
				}

				break;
			case "зеленая вверх":
				if (item.arrow)
				{
					holder.img_arrow.setImageResource(R.drawable.greenuparrow);
					holder.difference.setTextColor(ContextCompat.getColor(context,R.color.dark_green));
				}else
				{
					holder.img_arrow.setImageResource(R.drawable.reddownarrow);
					holder.difference.setTextColor(ContextCompat.getColor(context,R.color.reddivider));
				}

				break;
		}

		holder.constraintLayout.setClickable(true);
		// The lambda captures this binding's item, and each bind sets a new listener, so a tap on
		// a recycled holder always refers to its current item.
		holder.constraintLayout.setOnClickListener(v ->
		{
			startConvert(context,item.getCode(),item.getCorrency(),item.getHeader(),item.getSubHeader());
			sendAnalytic(item.getCode(),"Валюта",item.getSubHeader());

		});
	}

	@Override
	public int getItemCount()
	{
		return data.size();
	}

	/**
	 * Looks up the row views once per inflated view so that binding avoids repeated findViewById
	 * calls; linear_item is the container that receives taps.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder
	{
		final TextView corrency;
		final TextView header;
		final TextView subHeader;
		final TextView difference;
		final ImageView img_photo;
		final ImageView img_arrow;
		final ConstraintLayout constraintLayout;

		ViewHolder(View v)
		{
			super(v);
			corrency = v.findViewById(R.id.valueView);
			header = v.findViewById(R.id.nominalView);
			subHeader = v.findViewById(R.id.nameView);
			difference = v.findViewById(R.id.differenceView);
			img_photo = v.findViewById(R.id.image_flag);
			img_arrow = v.findViewById(R.id.image_arrow);
			constraintLayout = v.findViewById(R.id.linear_item);
		}
	}
	/**
	 * Sends code, corrency, header and subHeader to Convert under "Code", "Kurs", "Count" and
	 * "Name"; the parameter names follow those keys, not the item field names.
	 */
	private void startConvert(Context context,String Code,String kurs,String count,String name)
	{
		Intent intent = new Intent();
		intent.putExtra("Code", Code);
		intent.putExtra("Kurs", kurs);
		intent.putExtra("Count", count);
		intent.putExtra("Name", name);
		intent.setClass(context, Convert.class);
		context.startActivity(intent);
	}
	/**
	 * Logs only when KursyValut's static analytics instance is set; otherwise the tap simply goes
	 * unrecorded.
	 */
	private void sendAnalytic(String id, String name, String type) {
		if (KursyValut.mFirebaseAnalytics != null) {
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);

			KursyValut.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		}
	}
}
