/*
 * Shows a doctor's past meetings as one "Meeting History (n)" header followed by one row per
 * meeting, with the list sorted newest first when the adapter is built. Position 0 is always the
 * header and position p maps to list index p - 1, so getCount, getItemViewType and getView must
 * agree on that offset. Each row shows the doctor's name and photo, the date, time and reason, how
 * the patient checked in, and the waiting time. When a doctor has no cached bitmap, getView
 * downloads the photo through NetworkInteraction, and imageHandler stores the result on the record
 * and rebinds the list. The notifyDataSetChanged override keeps the empty-list message in step
 * with the data.
 */
package com.lorrelix.neodoctor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class AllPatientMeetingListAdapter extends BaseAdapter implements NetworkInteraction.NetworkInteractionImageDataObserver {

	private Activity activity;
	/**
	 * Holds the caller's list object itself, not a copy, so the sort in the constructor and
	 * clearList also change the caller's list.
	 */
	private ArrayList<PatientIntent> patientList;
	/**
	 * Points at the photo view of the row bound most recently; getView reassigns it on each row
	 * bind.
	 */
	private CircleImageView circleImageView;
	private TextView textViewEmptyListMessage;
	public enum ViewType {
		Header, Row
	}
	
	/**
	 * The empty-message view must be non-null, since its text is set here and notifyDataSetChanged
	 * changes its visibility.
	 */
	public AllPatientMeetingListAdapter (Activity activity  , ArrayList<PatientIntent> list,TextView textViewEmptyListMessage)
	{
		this.activity = activity;
		this.patientList = list;
		
		// Newest meetings first
		Collections.sort(patientList, new Comparator<PatientIntent>() {  
	        @Override  
	        public int compare(PatientIntent o1, PatientIntent o2) {
	        	Date first = o1.getDoneAt();
	        	Date second = o2.getDoneAt();
	        	// Meetings with no done time sort after all dated ones, and two undated meetings
	        	// compare equal, so the stable sort keeps them in their given order.
	        	if (first == null || second == null) {
	        		return first == second ? 0 : (first == null ? 1 : -1);
	        	}
	            // Comparing second to first reverses natural date order, so when o1 is later the
	            // result is negative and o1 comes first.
	            return (second.compareTo(first));  
	        }
		});
				
		this.textViewEmptyListMessage = textViewEmptyListMessage;
		this.textViewEmptyListMessage.setText("No Meetings Available");
		// Called only after the empty-message view is stored, because the override reads it; this
		// shows the message at once when the list starts empty.
		notifyDataSetChanged();
	}
	
	
	/**
	 * Appends without re-sorting or refreshing, so new items follow the existing ones in their
	 * given order, and callers must call notifyDataSetChanged to update the rows and the empty
	 * message.
	 */
	public void setList(ArrayList<PatientIntent> list)
	{
		this.patientList.addAll(list);
	}
	
	public void clearList()
	{
		this.patientList.clear();
	}
	@Override
	public void notifyDataSetChanged() {
		
		// With an empty list getCount returns 0, so the message is the only thing shown and no
		// header is drawn.
		if (patientList.isEmpty()) {
			this.textViewEmptyListMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			this.textViewEmptyListMessage.setVisibility(View.GONE);
		}
		
		super.notifyDataSetChanged();

	}
	
	@Override
	public int getItemViewType(int position) {

		// Position 0 is the header, and 1 through size are rows; any position beyond that falls
		// back to Header.
		if(position == 0)
		{
			return ViewType.Header.ordinal();
			
		}
		else if(position > 0 && position <= patientList.size()){
			return ViewType.Row.ordinal();
			
		}
		
		return ViewType.Header.ordinal();
	
	}

	@Override
	public int getViewTypeCount() {

		return ViewType.values().length;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		// One extra row for the header
		if (patientList.size() > 0) {
			return patientList.size() + 1;
		
		}
		
		// With no meetings the count is 0, so even the header row is hidden.
		return 0;
	}
	
	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		
		// getViewTypeCount reports both types, so a recycled view already matches this position's
		// type and only new views are inflated.
		if(convertView == null)
		{
			if (type == ViewType.Header.ordinal()) {
				
				
				convertView = activity.getLayoutInflater().inflate(R.layout.row_header, null);
			}
			else if (type == ViewType.Row.ordinal()) {
			
				convertView = activity.getLayoutInflater().inflate(R.layout.adapter_patient_list, null);
			}
			
		}
		
		if (convertView != null) {
			
			if (type == ViewType.Header.ordinal()) {
				
				TextView headerName = convertView.findViewById(R.id.sectionHeaderTextView);
				headerName.setText("Meeting History (" + String.valueOf(patientList.size()) + ")");
			}
			else if (type == ViewType.Row.ordinal()) {
				
				TextView textViewPatientName = convertView.findViewById(R.id.patientNameTextView);
				TextView textViewSpouseName = convertView.findViewById(R.id.spouseNameTextView);
				TextView textViewMobileNumber = convertView.findViewById(R.id.mobileNumberTextView);
				
				circleImageView = convertView.findViewById(R.id.profilePhotoImageView);
				// The male placeholder is set first so a recycled row never shows another doctor's
				// photo while this row's image is decided.
				circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
				
				LinearLayout linearLayoutRegular = convertView.findViewById(R.id.regularLayout);
			
				ImageView phoneImageView = convertView.findViewById(R.id.phoneImageView);
				// Hidden by default; it is shown below only for a system check-in (computer icon)
				// or an app arrival (phone icon), and a system check-in wins when both are true.
				phoneImageView.setVisibility(View.GONE);
				
				// Rows start at position 1, so position 3 reads list index 2.
				PatientIntent patientIntent = patientList.get(position - 1);
				
				if (patientIntent.isMarkedInBySystem()) {
					phoneImageView.setVisibility(View.VISIBLE);
					Drawable drawable = activity.getResources().getDrawable(R.drawable.if_computer_accept);
					// MULTIPLY with the light gray tints the icon gray, and the view is disabled
					// so the icon only informs.
					drawable.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.neo_light_gray_color), PorterDuff.Mode.MULTIPLY));
					phoneImageView.setImageDrawable(drawable);
					phoneImageView.setEnabled(false);
					
					
				}
				else if(patientIntent.isAppPatientArrived())
				{
					phoneImageView.setVisibility(View.VISIBLE);
					Drawable drawable = activity.getResources().getDrawable(R.drawable.smartphone);
					drawable.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.neo_light_gray_color), PorterDuff.Mode.MULTIPLY));
					phoneImageView.setImageDrawable(drawable);
					phoneImageView.setEnabled(false);
					
				}
				else {
					phoneImageView.setVisibility(View.GONE);
				}
				SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a",Locale.US);
				SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM-yy",Locale.US);
			
				// The doctor object and both names must be non-null before "Dr. First Last" is
				// built, with each name's first letter upper-cased by capitalizeFirst.
				if (patientIntent.getObjectDoctor()!= null && patientIntent.getObjectDoctor().getFirstName()!=null && patientIntent.getObjectDoctor().getLastName() != null) {
					
					String firstName = "Dr. " + capitalizeFirst(patientIntent.getObjectDoctor().getFirstName())
											+ " " + capitalizeFirst(patientIntent.getObjectDoctor().getLastName());

					textViewPatientName.setText(firstName);
				}
				
				if (circleImageView != null && patientIntent.getObjectDoctor() != null) {
					
					if (patientIntent.getObjectDoctor().getBitmap() != null) {
						
						circleImageView.setImageBitmap(patientIntent.getObjectDoctor().getBitmap());
					}
					else if (patientIntent.getObjectDoctor().getImageURL() != null) {
						
						// The old image is cleared and a download started with this record as
						// objectSource, so imageHandler knows whose bitmap arrived; the adapter
						// registers as observer before the call.
						circleImageView.setImageDrawable(null);
						NetworkInteraction networkInteraction = new NetworkInteraction();
						networkInteraction.objectSource = patientIntent;
						networkInteraction.addObserverImage(this);
						networkInteraction.downloadImage(patientIntent.getObjectDoctor().getImageURL(), activity); // Download profile photo
					}
					else {
						
						// A gender of "Male" in any letter case picks the male placeholder and any
						// other value the female one; a null gender keeps the male placeholder set
						// earlier.
						if (patientIntent.getObjectDoctor().getGender() != null) {
							
							if (patientIntent.getObjectDoctor().getGender().equalsIgnoreCase("Male")) {
								
								circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));	//placeholder image
							}
							else {
								
								circleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.female_doctor_profile_placeholder));	//placeholder image
							}
						}
					}
					
					
				}
				
				// The subtitle is date, time and reason joined with " , ", or just date and time
				// when the reason is empty; without a done time it shows only the reason, which
				// may be empty.
				String doctorSpecialisation = "";
				
				if (patientIntent.getObjReason()!= null && patientIntent.getObjReason().getName() != null) {
										
					doctorSpecialisation = patientIntent.getObjReason().getName();
				}
				
				if (patientIntent.getDoneAt()!= null) {
					
				
					if (!doctorSpecialisation.isEmpty()) {
						textViewSpouseName.setText(sdfDate.format(patientIntent.getDoneAt()) + " , " + sdfTime.format(patientIntent.getDoneAt()) + " , " + doctorSpecialisation);
					}
					else {
						textViewSpouseName.setText(sdfDate.format(patientIntent.getDoneAt()) + " , " + sdfTime.format(patientIntent.getDoneAt()));
					}
					
				}
				
				else
				{
					textViewSpouseName.setText(doctorSpecialisation);
				}
			
				if (patientIntent.isDone()) {
				
					// Slot start and end use the same "h:mm a" format as the meeting time.
					String startTimeString = sdfTime.format(patientIntent.getObjTimeSlot().getStartTime());
					String endTimeString = sdfTime.format(patientIntent.getObjTimeSlot().getEndTime());
					
					int differInSecond = patientIntent.getWaitingTimeInSecond();
					
					if (differInSecond > 0) {
						
						// Seconds become milliseconds and are split into whole hours and leftover
						// minutes, e.g. 3900 s gives hour 1, minute 5 and "Wait: 1 H , 5 M (start
						// - end)"; under an hour only minutes show, so 45 s gives "Wait: 0 M".
						long differInMilliSecond = differInSecond * 1000;
						
						long second = (differInMilliSecond / 1000) % 60;
						long minute = (differInMilliSecond / (1000 * 60)) % 60;
						long hour = (differInMilliSecond / (1000 * 60 * 60));
						int day = (int) differInMilliSecond / (1000 * 60 * 60 * 24);
						
						System.out.print(differInMilliSecond);
						
						if (hour > 0) {
							textViewMobileNumber.setText("Wait: " + hour + " H , " +  minute + " M" + " (" + startTimeString + " - " + endTimeString + ")");
						}
						else {
							textViewMobileNumber.setText("Wait: " + minute + " M" + " (" + startTimeString + " - " + endTimeString + ")");
						}
					}
					else {
						
						// Clears the text and sets the hint, so the hint shows instead of an
						// earlier meeting's wait time.
						textViewMobileNumber.setText("");
						textViewMobileNumber.setHint("Waiting Time Not Available");
					}
				}
				else
				{
					
					textViewMobileNumber.setText("");
					textViewMobileNumber.setHint("Waiting Time Not Available");
				}
				
				textViewMobileNumber.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
			}
		}
		
		return convertView;
	}


	/**
	 * Upper-cases only the first character and leaves the rest unchanged, e.g. "abc" becomes
	 * "Abc"; an empty string is returned as is, and callers pass only non-null names.
	 */
	private static String capitalizeFirst(String name) {
		if (name.isEmpty()) {
			return name;
		}
		return name.substring(0,1).toUpperCase() + name.substring(1);
	}

	/**
	 * Runs when a download started in getView finishes; the cast holds because getView sets
	 * objectSource to a PatientIntent. Storing the bitmap on the doctor makes the next bind take
	 * the cached-bitmap branch instead of downloading again, and the observer is removed from that
	 * request.
	 */
	@Override
	public void imageHandler(Activity activity, NetworkInteraction networkInteractionImage, Bitmap image) {
		
		if (networkInteractionImage.objectSource != null) {
			
			PatientIntent patientIntent = (PatientIntent)networkInteractionImage.objectSource;
			
			patientIntent.getObjectDoctor().setBitmap(image);
		}
		
		networkInteractionImage.removeObserverImage(this);
		
		// Rebinds the rows so the newly cached bitmap is shown. A failed download keeps the
		// placeholder, as a rebind would start it again.
		if (image != null) {
			notifyDataSetChanged();
		}
		
	}

	@Override
	public void coverImageHandler(Activity activity, NetworkInteraction networkInteractionImage, Bitmap image) {
		
	}
}
