/*
 * Carries one notification record, its delivery counters and an optional decoded Bitmap image.
 * Values come in through the long constructor or the setters and are read back through the
 * getters, and nothing here checks them. Java serialization goes through the private writeObject
 * and readObject pair. writeObject puts the image first as raw PNG bytes and then writes the other
 * fields one by one as objects, and readObject must read them back in exactly that order.
 * connonicalUrl, description, finalUrl, title and imageUrl are not written, so a deserialized copy
 * has them null.
 */
package com.lorrelix.neodoctor.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable
{   
	private int idNotificationHistory; 
	private int idNotification;
	private String notification;
	private String notificationType;
	private String sendingMode;
	private String senderName;
	
	/**
	 * Both dates are stored as passed in and are written as Date objects by writeObject.
	 */
	private  Date createdAt;
	private Date lastUpdatedAt;
	
	private boolean isSeen;
	private boolean isDelivered;
	
	/**
	 * Plain counters set by callers. Nothing here keeps seenNotification at or below
	 * totalNotification.
	 */
	private int seenNotification;
	private int totalNotification;
	
	private int sendAsTextCount;
	private int sendAsNotificationCount;
	
	private String previewImageUrl;
	
	/**
	 * Not written as an object. writeObject stores it as PNG bytes, and readObject rebuilds it by
	 * decoding those bytes.
	 */
	private Bitmap image;
	
	/**
	 * Neither constructor sets these two audience flags, so they start false, but writeObject does
	 * serialize them.
	 */
	private boolean isAllPatientStaff;
	private boolean isOnlyStaff;
	
	/**
	 * writeObject never writes these five strings, so they are null after deserialization and can
	 * be filled only through their setters.
	 */
	private String connonicalUrl;
	private String description;
	private String finalUrl;
	private String title;
	private String imageUrl;
	
	
	
	/**
	 * Leaves every field at its default so that callers can fill it through the setters.
	 */
	public Notification() {


	}
	
	
	/**
	 * Sets every field from idNotificationHistory through image. The two audience flags stay false
	 * and the five link strings stay null.
	 */
	public Notification(int idNotificationHistory, int idNotification,
			String notification, String notificationType, String sendingMode,
			String senderName, boolean isSeen,
			boolean isDelivered, Date createdAt, Date lastUpdatedAt, int seenNotification, int totalNotification
			,  int sendAsTextCount,
			int sendAsNotificationCount,
			String previewImageUrl, Bitmap image
			
			
			) {

		this.idNotificationHistory = idNotificationHistory;
		this.idNotification = idNotification;
		this.notification = notification;
		this.notificationType = notificationType;
		this.sendingMode = sendingMode;
		this.senderName = senderName;
		
		this.isSeen = isSeen;
		this.isDelivered = isDelivered;
		
		this.createdAt = createdAt;
		this.lastUpdatedAt = lastUpdatedAt;
		
		this.seenNotification = seenNotification;
		this.totalNotification = totalNotification;
		
		this.sendAsTextCount = sendAsTextCount;
		this.sendAsNotificationCount = sendAsNotificationCount;
		
		this.previewImageUrl = previewImageUrl;
		this.image = image;
		
		
		
	}

	public int getIdNotificationHistory() {
		return idNotificationHistory;
	}

	public void setIdNotificationHistory(int idNotificationHistory) {
		this.idNotificationHistory = idNotificationHistory;
	}

	public int getIdNotification() {
		return idNotification;
	}

	public void setIdNotification(int idNotification) {
		this.idNotification = idNotification;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public String getSendingMode() {
		return sendingMode;
	}

	public void setSendingMode(String sendingMode) {
		this.sendingMode = sendingMode;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}

	public void setLastUpdatedAt(Date lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}

	public boolean isSeen() {
		return isSeen;
	}

	public void setSeen(boolean isSeen) {
		this.isSeen = isSeen;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public int getSeenNotification() {
		return seenNotification;
	}

	public void setSeenNotification(int seenNotification) {
		this.seenNotification = seenNotification;
	}

	public int getTotalNotification() {
		return totalNotification;
	}

	public void setTotalNotification(int totalNotification) {
		this.totalNotification = totalNotification;
	}

	public int getSendAsTextCount() {
		return sendAsTextCount;
	}

	public void setSendAsTextCount(int sendAsTextCount) {
		this.sendAsTextCount = sendAsTextCount;
	}

	public boolean isDelivered() {
		return isDelivered;
	}

	public void setDelivered(boolean isDelivered) {
		this.isDelivered = isDelivered;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public void setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public int getSendAsNotificationCount() {
		return sendAsNotificationCount;
	}

	public void setSendAsNotificationCount(int sendAsNotificationCount) {
		this.sendAsNotificationCount = sendAsNotificationCount;
	}

	public boolean isAllPatientStaff() {
		return isAllPatientStaff;
	}

	public void setAllPatientStaff(boolean isAllPatientStaff) {
		this.isAllPatientStaff = isAllPatientStaff;
	}

	public boolean isOnlyStaff() {
		return isOnlyStaff;
	}

	public void setOnlyStaff(boolean isOnlyStaff) {
		this.isOnlyStaff = isOnlyStaff;
	}


	public String getConnonicalUrl() {
		return connonicalUrl;
	}


	public void setConnonicalUrl(String connonicalUrl) {
		this.connonicalUrl = connonicalUrl;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getFinalUrl() {
		return finalUrl;
	}


	public void setFinalUrl(String finalUrl) {
		this.finalUrl = finalUrl;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getImageUrl() {
		return imageUrl;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}	
	
	/**
	 * There is no defaultWriteObject call, so the stream holds exactly what is written here, and
	 * readObject must read the same items in the same order.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		// The image goes first as raw PNG bytes, followed by the fields as objects
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b;
		// With no image, nothing is written before the first object. readObject then collects an
		// empty byte array, and the image comes back null.
		if(image!=null)
		{
			// PNG is lossless, so the quality argument 0 does not degrade the image.
			image.compress(Bitmap.CompressFormat.PNG, 0, bo);
			b = bo.toByteArray();
			stream.write(b, 0, b.length);
		}
		// Each int and boolean is autoboxed here to Integer or Boolean, and readObject casts back
		// to those same wrapper types before unboxing.
		stream.writeObject(this.idNotificationHistory);
		stream.writeObject(this.idNotification);
		stream.writeObject(this.notification);
		stream.writeObject(this.notificationType);
		stream.writeObject(this.sendingMode);
		stream.writeObject(this.senderName);
		stream.writeObject(this.isSeen);
		stream.writeObject(this.isDelivered);
		stream.writeObject(this.createdAt);
		stream.writeObject(this.lastUpdatedAt);
		stream.writeObject(this.seenNotification);
		stream.writeObject(this.totalNotification);
		stream.writeObject(this.sendAsTextCount);
		stream.writeObject(this.sendAsNotificationCount);
		stream.writeObject(this.previewImageUrl);
		stream.writeObject(this.isAllPatientStaff);
		stream.writeObject(this.isOnlyStaff);
	}

	/**
	 * Mirrors writeObject step for step. Adding, removing or reordering a field on one side only
	 * makes a cast fail with ClassCastException or puts a value in the wrong field.
	 */
	private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException {
        // Raw image bytes are read until the block data ends at the first object
        int b; 
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // ObjectInputStream.read returns -1 at the end of the current run of block data, which
        // here is where the first written object begins. The loop therefore collects just the PNG
        // bytes, or none.
        while ((b = stream.read()) != -1) { 
           bo.write(b); 
        }
        
       byte [] image1= bo.toByteArray();
       // decodeByteArray returns null for bytes it can't decode, including a zero-length array,
       // which is how a missing image comes back as null.
       image = BitmapFactory.decodeByteArray(image1, 0, image1.length);
       
       // Reads must follow writeObject's order exactly: two Integers, four Strings, two Booleans,
       // two Dates, four Integers, one String and two Booleans.
       this.idNotificationHistory = (Integer)stream.readObject();
       this.idNotification = (Integer)stream.readObject();
       this.notification = (String)stream.readObject();
       this.notificationType = (String)stream.readObject();
       this.sendingMode = (String)stream.readObject();
       this.senderName = (String)stream.readObject();
       this.isSeen = (Boolean)stream.readObject();
       this.isDelivered = (Boolean)stream.readObject();
       this.createdAt = (Date)stream.readObject();
       this.lastUpdatedAt = (Date)stream.readObject();
       this.seenNotification = (Integer)stream.readObject();
       this.totalNotification = (Integer)stream.readObject();
       this.sendAsTextCount = (Integer)stream.readObject();
       this.sendAsNotificationCount = (Integer)stream.readObject();
       this.previewImageUrl = (String)stream.readObject();
       this.isAllPatientStaff = (Boolean)stream.readObject();
       this.isOnlyStaff = (Boolean)stream.readObject();
    }

}
