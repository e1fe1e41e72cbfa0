/*
 * Lists app benefits as numbered rows, each with the benefit text and a round badge that holds its
 * 1-based position on a randomly chosen colour. The adapter owns its list: setAppBenefitArrayList
 * replaces the contents and refreshes, and the notifyDataSetChanged override shows the "No App
 * Benefits" message only while the list is empty.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.AppBenefit;

import java.util.ArrayList;
import java.util.Random;

public class AppBenefitListAdapter extends BaseAdapter {

	
	private Activity activity;
	private ArrayList<AppBenefit> appBenefitArrayList;
	private TextView emptyTextView;
	
	public AppBenefitListAdapter (Activity activity , TextView emptyTextView)
	{
		
		this.activity = activity;
		this.emptyTextView = emptyTextView;
		this.emptyTextView.setText("No App Benefits");
		// Starts empty, so getCount is 0 until data arrives; the message's visibility is left as
		// it is until the first refresh.
		appBenefitArrayList = new ArrayList<AppBenefit>();
		
		
	}
	
	@Override
	public int getCount() {
		
		return appBenefitArrayList.size();
	}


	
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	public void  setAppBenefitArrayList(ArrayList<AppBenefit> appBenefitArrayList)
	{
		// Clearing and then adding copies the items into the adapter's own list, so later changes
		// to the passed list don't show up.
		this.appBenefitArrayList.clear();
		this.appBenefitArrayList.addAll(appBenefitArrayList);
		notifyDataSetChanged();
	}
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		if(appBenefitArrayList.size() > 0)
		{
			emptyTextView.setVisibility(View.GONE);
		}
		else
		{
			emptyTextView.setVisibility(View.VISIBLE);
		}
		
		
	}
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		
		
		if(view == null)
		{
			view = this.activity.getLayoutInflater().inflate(R.layout.text_view_with_rounded_text_view, viewgroup,false);
		}
		
		
		if(view != null)
		{
			TextView nameTextView = view.findViewById(R.id.nameTextView);
			TextView shortNameTextView = view.findViewById(R.id.shortNameTV);
			
			if(nameTextView != null)
			{
				
				nameTextView.setText(appBenefitArrayList.get(i).getBenefit());
				nameTextView.setTextColor(this.activity.getResources().getColor(R.color.neo_black_color_common));
				
			}
			
			
			
			// Random circle color for the row number badge
			int[] androidColors = this.activity.getResources().getIntArray(R.array.androidcolors);
			// A new Random picks the colour on every bind, so a row's badge colour can change each
			// time it is rebound, as when scrolling.
			int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];

			GradientDrawable shape =  new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(randomAndroidColor);
			
			if(shortNameTextView != null)
			{
				// Position 0 shows "1", so badges run from 1 up to the count.
				shortNameTextView.setText(String.valueOf(i+ 1));
				shortNameTextView.setBackground(shape);
				
			}
			
		}
		
		
		return view;
	}

	
}
