/*
 * Shows one row per day of statistics: the date, total patients seen, app and walk-in counts with
 * percentages, each group's average wait, and a sentence comparing the two averages. The list
 * object passed in is kept, and setList clears and refills that same object before refreshing. The
 * notifyDataSetChanged override shows the "No Data Available" message only while the list is
 * empty. Both wait-time fields follow the same rules for text and colour.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.Statistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class DailyStatisticListAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<Statistics> statistics;
	private TextView emptTextView;
	
	public DailyStatisticListAdapter(Activity activity, List<Statistics> list,TextView emptTextView) {
		this.activity = activity;
		// Holds the caller's list itself, so setList's clear and addAll also change it.
		this.statistics = list;
		this.emptTextView = emptTextView;
		this.emptTextView.setText("No Data Available");
	}
	
	
	public void setList(List<Statistics> list)
	{
		statistics.clear();
		statistics.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		if(statistics.size() > 0)
		{
			emptTextView.setVisibility(View.GONE);
		}
		else
		{
			emptTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public int getCount() {
		
		return statistics.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns null only for an empty list; otherwise position must lie within the list.
		if(statistics.size() > 0)
		{
			return statistics.get(position);
		}
		
		return null;
		
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;

		if(rowView == null)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.statistics_list_item_layout, parent,false);
		}
		
		// Rows bind only when data exists, which getCount already ensures by returning 0 for an
		// empty list.
		if(rowView != null && statistics.size() > 0)
		{
			// The stored date in year-month-day form is parsed and written back as day, full month
			// name and four-digit year, using the default locale.
			SimpleDateFormat sdfAfterDate = new SimpleDateFormat("dd-MMMM-yyyy");
		    SimpleDateFormat sdfBeforeDate = new SimpleDateFormat("yyyy-MM-dd");
		    Statistics statistic = statistics.get(position);
		    
		    TextView doctorNameTv = rowView.findViewById(R.id.doctorNameTv);
		    TextView patientSeenCountTv = rowView.findViewById(R.id.patientSeenCountTv);
		    TextView appPatientCountTv = rowView.findViewById(R.id.appPatientCount);
		    TextView walkingPatientCountTv = rowView.findViewById(R.id.walkingPatientcount);
		    TextView appPatientWaitingTimeTv = rowView.findViewById(R.id.appPatientWatingTimeTv);
		    TextView walkingPatientWaitingTimeTv = rowView.findViewById(R.id.walkingPatientWatingTimeTv);
		    TextView lastTv = rowView.findViewById(R.id.lastTv);
		    
		    
		    // Every field is cleared first so a recycled row keeps nothing from an earlier day
		    // where a field is skipped, such as the date after a parse failure.
		    lastTv.setText(null);
		    doctorNameTv.setText(null);
			patientSeenCountTv.setText(null);
			appPatientCountTv.setText(null);
			walkingPatientCountTv.setText(null);
			appPatientWaitingTimeTv.setText(null);
			walkingPatientWaitingTimeTv.setText(null);
			
			if(doctorNameTv != null)
			{
				try {
					doctorNameTv.setText(sdfAfterDate.format(sdfBeforeDate.parse(statistic.getDate())));
				} catch (ParseException e) {
					// A date that fails to parse leaves the date field empty.
					e.printStackTrace();
				}
				
			}
			
			if(patientSeenCountTv != null)
			{
				
				patientSeenCountTv.setText(String.valueOf(statistic.getTotalPatientSeenCount())+ " Patients seen ");
			}
			
			if(appPatientCountTv != null)
			{
				// "%.0f" rounds to a whole number, so 4 app patients at 66.7 percent show as "4
				// (67%)".
				String percentage = String.format("%.0f",statistic.getAppPatientPercentage());
				appPatientCountTv.setText(String.valueOf(statistic.getAppPatientSeenCount()) + " ("+percentage+"%)");
				
			}
			
			if(walkingPatientCountTv != null)
			{
				String percentage = String.format("%.0f", statistic.getWalkingPatientPercentage());
				walkingPatientCountTv.setText(String.valueOf(statistic.getWalkingPatientSeenCount()) + " ("+percentage+"%)");
			}
			
			if(appPatientWaitingTimeTv != null)
			{
				
				// The average becomes milliseconds and is split into whole hours and leftover
				// minutes, with seconds dropped; e.g. 5400 s shows "1 Hour , 30 Min" in red
				// because hour + minute exceeds 1, and only exactly one hour with 0 minutes stays
				// black.
				if(statistic.getAppPatientAvgWaitTimeInSec() > 0)
				{
					long appPatientSeconds = statistic.getAppPatientAvgWaitTimeInSec() * 1000;
					long second = (appPatientSeconds / 1000) % 60;
					long minute = (appPatientSeconds / (1000 * 60)) % 60;
					long hour = (appPatientSeconds / (1000 * 60 * 60));
					int day = (int) appPatientSeconds / (1000 * 60 * 60 * 24);
					
					if(hour > 0)
					{
						appPatientWaitingTimeTv.setText( hour + " Hour , " + minute + " Min");
						if (hour + minute > 1) {
							appPatientWaitingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
						}
						else {
							appPatientWaitingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
						}
					}
					else
					{
						// Under an hour, 1 to 29 minutes is green and 30 to 59 is black; under 60
						// seconds rounds down to 0 minutes and shows "N/A".
						if(minute> 0)
						{
							
							appPatientWaitingTimeTv.setText(minute+ " Min");
							if(minute < 30)
							{
								appPatientWaitingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_green_color));
								
							}
							else
							{
								appPatientWaitingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
								
							}
						}
						else
						{
							appPatientWaitingTimeTv.setText("N/A");
							appPatientWaitingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
							
						}
					}
				}
				else
				{
					// A zero or negative average shows "N/A"; every branch sets a colour, so a
					// recycled row never keeps an earlier one.
					appPatientWaitingTimeTv.setText("N/A");
					appPatientWaitingTimeTv.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
					
					
				}
				
			}
			
			if(walkingPatientWaitingTimeTv != null)
			{
				// Same rules as the app-patient wait, e.g. 1200 s shows "20 Min" in green.
				if(statistic.getWalkingPatientAvgWaitTimeInSec() > 0)
				{
					long walkingPatientSeconds = statistic.getWalkingPatientAvgWaitTimeInSec() * 1000;
					long second = (walkingPatientSeconds / 1000) % 60;
					long minute = (walkingPatientSeconds / (1000 * 60)) % 60;
					long hour = (walkingPatientSeconds / (1000 * 60 * 60));
					int day = (int) walkingPatientSeconds / (1000 * 60 * 60 * 24);
					
					if(hour > 0)
					{
						walkingPatientWaitingTimeTv.setText(hour + " Hour , " + minute  + " Min");
						if (hour + minute > 1) {
							walkingPatientWaitingTimeTv.setTextColor(this.activity.getResources().getColor(R.color.neo_red_color));
						}
						else {
							walkingPatientWaitingTimeTv.setTextColor(this.activity.getResources().getColor(R.color.neo_black_color_common));
						}
					}
					else {
						if(minute > 0)
						{
							walkingPatientWaitingTimeTv.setText(minute + " Min");

							if(minute < 30)
							{
								walkingPatientWaitingTimeTv.setTextColor(this.activity.getResources().getColor(R.color.neo_green_color));
								
							}
							else
							{
								walkingPatientWaitingTimeTv.setTextColor(this.activity.getResources().getColor(R.color.neo_black_color_common));
								
							}
						}
						else
						{
							walkingPatientWaitingTimeTv.setText("N/A");
							walkingPatientWaitingTimeTv.setTextColor(this.activity.getResources().getColor(R.color.neo_black_color_common));
							
						}
					}
				}
				else{
					walkingPatientWaitingTimeTv.setText("N/A");
					walkingPatientWaitingTimeTv.setTextColor(this.activity.getResources().getColor(R.color.neo_black_color_common));
					
				}
			}
			
			// The text says "more time" when app patients waited longer, else "less time". Green
			// means app patients waited less on average; red covers equal or longer waits.
			if(statistic.getAveragePercentage() != null )
			{
				
				// Math.abs drops the sign, so an average of -25.4 prints as "25%" and the
				// direction is carried only by the word; a null average leaves this line empty
				// from the clearing above.
				lastTv.setText("App Patients waited for "  + String.format("%.0f",Math.abs(statistic.getAveragePercentage()))+ "% " + (statistic.getAppPatientAvgWaitTimeInSec() > statistic.getWalkingPatientAvgWaitTimeInSec() ? "more" : "less") + " time than Walk-in Patients");
				
				if(statistic.getAppPatientAvgWaitTimeInSec() < statistic.getWalkingPatientAvgWaitTimeInSec())
				{
					lastTv.setTextColor(activity.getResources().getColor(R.color.neo_green_color));
				
				}
				else
				{
					lastTv.setTextColor(activity.getResources().getColor(R.color.neo_red_color));
				}
			}
		}
	
		return rowView;
	}

}
