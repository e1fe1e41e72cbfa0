/*
 * Lets a doctor in the meeting screen pick who sees the patient next, from a grid of the time
 * slot's main doctor and assistants. onCreateView takes the patient intent and time slot from the
 * host DoctorMeetingActivity and swaps them for the live objects held by PatientIntentDataProvider
 * and TimeSlotsDataProvider. A tap ends open meetings and asks the registered observer to fill in
 * selectedTabPosition. It then starts a new meeting for the tapped doctor with the reason at that
 * index and reopens a done patient intent. Finally it returns RESULT_OK to the host and finishes
 * it.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GridViewMeetingsFragment extends Fragment {


	private TimeSlot timeSlot;
	/**
	 * Copy received from the host activity. objectPatientIntent is the provider's instance, and
	 * that is the one modified on click.
	 */
	private PatientIntent serializablePatientIntent;
	private PatientIntent objectPatientIntent;
	private TimeSlot objTimeSlot;
	private ArrayList<PatientIntent> listAllPatient;
	private boolean isMeetingActivated;
	private DoctorMeetingActivity doctorMeetingActivity;
	private Doctor doctor;

	private static final String TAG="GridViewMeetingsFragment";

	private GetSelectedTabPositionFromFragment observerFrag;
	/**
	 * Index into ReasonDataProvider's reason list. The observer is handed this fragment during the
	 * click, before this index is read.
	 */
	int selectedTabPosition=0;

	public interface GetSelectedTabPositionFromFragment{
		void setSelectedTabPosition(GridViewMeetingsFragment gridViewMeetingsFragment);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.meeting_gridview, container, false);
		// The cast requires the host to be a DoctorMeetingActivity.
		doctorMeetingActivity=(DoctorMeetingActivity) getActivity();
		serializablePatientIntent=doctorMeetingActivity.getPatientIntent();
		objectPatientIntent=PatientIntentDataProvider.getInstance().hashMapTempIdToPatientIntent.get(serializablePatientIntent.getTempIdPatientToTimeSlot());
		// A non-zero numeric id takes priority over the temporary id. The temp-id lookup covers
		// intents that have no numeric id yet.
		if (serializablePatientIntent.getIdPatientToTimeSlot()!=0) {
			objectPatientIntent=PatientIntentDataProvider.getInstance().hashMapIdToPatientIntent.get(serializablePatientIntent.getIdPatientToTimeSlot());
		}
		else if (serializablePatientIntent.getTempIdPatientToTimeSlot()!=null){
			objectPatientIntent=PatientIntentDataProvider.getInstance().hashMapTempIdToPatientIntent.get(serializablePatientIntent.getTempIdPatientToTimeSlot());
		}

		timeSlot=doctorMeetingActivity.getTimeSlot();
		objTimeSlot=TimeSlotsDataProvider.getInstance().idTotimeSlotHashMap.get(timeSlot.getIdDoctorToTimeSlot());

		// Every patient booked in this slot. The click handler scans them to close the tapped
		// doctor's open meetings.
		listAllPatient=objTimeSlot.patientIntentArrayList;
		GridView gridView=rootView.findViewById(R.id.gridViewCommon);
		GridViewMeetingsFragmentAdapter gridViewMeetingsFragmentAdapter=new GridViewMeetingsFragmentAdapter(getActivity(),serializablePatientIntent);
		gridView.setAdapter(gridViewMeetingsFragmentAdapter);
		gridViewMeetingsFragmentAdapter.notifyDataSetChanged();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Meeting meeting=new Meeting();
				Calendar ca=null;
				ca=Calendar.getInstance();
				// One timestamp both ends the old meetings and starts the new one, so there is no
				// gap between them.
				Date stopTime=ca.getTime();

				// Reference check. Only when the host's object is the provider's own instance are
				// all of its open meetings ended here, whatever their doctor.
				if (serializablePatientIntent==objectPatientIntent) {
					if (serializablePatientIntent.meetingArrayList!=null && serializablePatientIntent.meetingArrayList.size()>0) {
						for (Meeting mt : serializablePatientIntent.meetingArrayList) {
							if (mt.getEndTime()==null) {
								// end meeting if not ended
								mt.setEndTime(stopTime);
								MeetingDataProvider.getInstance().endMeeting(getActivity(),mt);
							}
						}
					}
				}
				if (listAllPatient!=null) {
					for (PatientIntent pt : listAllPatient) {

						// Grid position 0 is the slot's main doctor and position n is assistant
						// n-1, the same mapping the adapter uses. For example, position 2 selects
						// arrayListAssDoctors.get(1).
						if (position==0) {
							if (objTimeSlot.getObjDoctor()!=null) {
								doctor=objTimeSlot.getObjDoctor();
							}

							if (pt.meetingArrayList!=null && pt.meetingArrayList.size()>0) {
								for (Meeting mt : pt.meetingArrayList) {
									// Doctors are matched by reference, and the break ends at most
									// one open meeting per patient.
									if (mt.getObjDoctor()==doctor) {
										if (mt.getEndTime()==null) {
											// end meeting if not ended
											mt.setEndTime(stopTime);
											MeetingDataProvider.getInstance().endMeeting(getActivity(),mt);
											break;
										}
									}
								}
							}
							
						}
						else{
							if (objTimeSlot.getObjDoctor()!=null && objTimeSlot.getObjDoctor().arrayListAssDoctors!=null && objTimeSlot.getObjDoctor().arrayListAssDoctors.size()>0) {
								doctor=objTimeSlot.getObjDoctor().arrayListAssDoctors.get((position-1));
							}
							
							if (pt.meetingArrayList!=null && pt.meetingArrayList.size()>0) {
								for (Meeting mt : pt.meetingArrayList) {
									if (mt.getObjDoctor()==doctor) {
										if (mt.getEndTime()==null) {
											// end meeting if not ended
											mt.setEndTime(stopTime);
											MeetingDataProvider.getInstance().endMeeting(getActivity(),mt);
											break;
										}
									}
								}
							}
						}
					}
				}

				// Called before the reason lookup below so the observer can set
				// selectedTabPosition on this fragment first.
				observerFrag.setSelectedTabPosition(GridViewMeetingsFragment.this);
				
				if (position==0) {

					meeting.setStartTime(stopTime);
					meeting.setObjDoctor(objTimeSlot.getObjDoctor());
				}
				else if (position>0) {

					meeting.setStartTime(stopTime);
					meeting.setObjDoctor(objTimeSlot.getObjDoctor().arrayListAssDoctors.get((position-1)));
				}
				// The reason comes from the list entry at selectedTabPosition, so that index must
				// be within the reason list's size.
				meeting.setObjReason(ReasonDataProvider.getInstance().getReasonArrayList().get(selectedTabPosition));
				// Creates the meeting list on first use, so the new meeting is recorded on the
				// live intent either way.
				if (objectPatientIntent.meetingArrayList!=null) {
					objectPatientIntent.meetingArrayList.add(meeting);
				}
				else{
					ArrayList<Meeting> arrayList=new ArrayList<Meeting>();
					arrayList.add(meeting);
					objectPatientIntent.meetingArrayList=arrayList;
				}
				meeting.setObjPatientIntent(objectPatientIntent);
				// The meeting is persisted only when start time, doctor and reason are all
				// present.
				if ((meeting.getStartTime()!=null && meeting.getObjDoctor()!=null && meeting.getObjReason()!=null)) {
					MeetingDataProvider.getInstance().startMeeting(GridViewMeetingsFragment.this.getActivity(), meeting);
				}
				// Choosing a doctor reopens an intent already marked done. It records the change
				// time in isDoneAt and saves the intent.
				if (objectPatientIntent.isDone()) {
					objectPatientIntent.setDone(false);
					objectPatientIntent.setIsDoneAt(ca.getTime());
					PatientIntentDataProvider.getInstance().updatePatientIntent(getActivity(),objectPatientIntent);
				}
				Intent intent = new Intent(GridViewMeetingsFragment.this.getActivity(), DoctorPatientIntentActivity.class);
				intent.putExtra("Api","N");

				// The result is set before finish so the calling activity receives RESULT_OK
				// together with the Api extra.
				GridViewMeetingsFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
				doctorMeetingActivity.finish();

			}
		});

		return rootView;
	}

	public void addObserverTabSelected(GetSelectedTabPositionFromFragment observer) {
		this.observerFrag = observer;
	}

}
