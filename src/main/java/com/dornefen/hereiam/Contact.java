/*
 * Lets the user choose one contact for a numbered favourite slot and choose which of its phone
 * numbers and email addresses to keep. The slot number and any stored name, phone and email arrive
 * as intent extras. A stored name is looked up in the legacy People provider to refill the two
 * spinners, while a missing or empty name opens the system contact picker at once. A picked
 * contact replaces the name, refills the spinners and has its photo written to a private file
 * named after the slot. Each pause writes whatever the spinners show to shared preferences under
 * keys ending in the slot number.
 */
package com.dornefen.hereiam;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Contact extends Activity {

	public static final String PREFS_NAME = "PrefsFile"; 
	protected static final int PICK_CONTACT = 1;
	private Spinner spinnerPhones;
	private Spinner spinnerEmails;
	private Button buttonName;
	private String favName;
	private String favPhone;
	private String favEmail;
	/**
	 * Slot index from the "fav" extra; it suffixes the preference keys and names the photo file,
	 * so slot 3 uses "FavName3" and "3.jpg". Without extras it stays 0.
	 */
	private int favNum;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Light);
        setContentView(R.layout.contact);
        
        // Extras may be absent, in which case all four fields stay null and the else branch below
        // opens the picker.
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
            favNum = extras.getInt("fav");
            favName = extras.getString("favName");
            favPhone = extras.getString("favPhone");
            favEmail = extras.getString("favEmail");            
        }

        Button pick = findViewById(R.id.ButtonName);
        pick.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pickContact();				
			}        	
        });
        
        Button cancel = findViewById(R.id.ButtonClose);
        cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();				
			}        	
        });

        ImageButton del = findViewById(R.id.ImageButtonDel);
        del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    // Deleting the photo and blanking the name before finish() means the pause that
			    // follows stores an empty name for this slot, which the next launch treats as
			    // unset.
			    deleteFile(String.valueOf(favNum)+".jpg");
			    favName = "";
				finish();				
			}        	
        });
        
        spinnerPhones = findViewById(R.id.SpinnerSMS);
        spinnerEmails = findViewById(R.id.SpinnerMail);
        buttonName = findViewById(R.id.ButtonName);
        
        if (favName != null && !favName.equals("")) {
	        buttonName.setText(favName);            
	        // Matches the person whose name equals the stored one, bound as a query argument; only
	        // the first match is used, and with no match the spinners stay unfilled.
	        Cursor cur = managedQuery(People.CONTENT_URI, new String[] {People._ID},
					People.NAME + "== ?", new String[] {favName}, null);		
	        if (cur.moveToFirst()) {
				showData(Uri.withAppendedPath(People.CONTENT_URI, cur.getString(0)), 
						favPhone, favEmail);	
	        }
        } else {
        	buttonName.setText("Select contact");
        	// Opened directly so an unset slot starts at the picker; cancelling it leaves the
        	// placeholder label showing.
        	pickContact();
        }
        
    }
    
    protected void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, People.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);    	
    }

	@Override
    protected void onPause() {
		// Runs on every pause, including the one after finish(), so the slot is saved without a
		// separate save step.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FavName" + favNum, favName);

		String phone = "";
		String email = "";
		// A spinner has no selected item when its list is empty, and then an empty string is
		// stored.
		if (spinnerPhones.getSelectedItem() != null) phone = spinnerPhones.getSelectedItem().toString();  
		if (spinnerEmails.getSelectedItem() != null) email = spinnerEmails.getSelectedItem().toString();
		editor.putString("FavPhone" + favNum, phone);
		editor.putString("FavEmail" + favNum, email);
				
		// commit() writes synchronously, before pausing continues.
		editor.commit();
		
		super.onPause();
	}
    
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
        case (PICK_CONTACT):
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Log.i("him", "--"+contactData);
                Cursor c =  managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) {           
                	
            		// Only the first row of the picked URI is read; passing empty strings to
            		// showData matches nothing, so both spinners fall back to index 0, the primary
            		// entry.
            		favName = c.getString(c.getColumnIndexOrThrow(People.NAME));	                		
            		buttonName.setText(favName);
                	showData(contactData, "", "");    
                	// Saved after the spinners are filled; a write failure only prints a stack
                	// trace.
                	savePhoto(contactData);
                }
            }
            break;
        }
    }
    
    private void savePhoto(Uri contactData) {
        BitmapFactory.Options bf = new BitmapFactory.Options();
        bf.inJustDecodeBounds = false;
        bf.inSampleSize = 1;
    	
        // R.drawable.test is passed as the placeholder image, and inSampleSize 1 decodes at full
        // size.
        Bitmap bitmap = People.loadContactPhoto(this, contactData, R.drawable.test, bf);
        
    	if (bitmap != null) {
	    	try {
				FileOutputStream fos = 
					openFileOutput(String.valueOf(favNum)+".jpg", MODE_PRIVATE);
		    	//maximum quality
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close(); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}    	
    	
    }
    
    /**
     * Fills both spinners from the contact's phone and email rows and preselects the entries equal
     * to sPhone and sEmail; rows are sorted primary first, so an unmatched value leaves index 0,
     * the primary one.
     */
    private void showData(Uri contactData, String sPhone, String sEmail) {
		//phones
		int cur = 0;
		Cursor cp = getContentResolver().query(
				Uri.withAppendedPath(contactData, People.Phones.CONTENT_DIRECTORY),			
				new String [] {People.Phones.NUMBER}, null, null, People.Phones.ISPRIMARY + " DESC");
		try {
			String[] list = new String[cp.getCount()];
			if (cp.moveToFirst()) {
				for (int i=0; !cp.isAfterLast(); i++, cp.moveToNext()) {
					list[i] = cp.getString(0);
					// If the stored number is the third row, cur becomes 2; with duplicates the
					// last matching row wins.
					if (sPhone.equals(list[i])) cur = i;
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, list);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerPhones.setAdapter(adapter);
	        spinnerPhones.setEnabled(cp.getCount() > 0);
	        // With an empty list cur is 0 and getCount() is 0, so no selection is made.
	        if (cur < spinnerPhones.getCount()) spinnerPhones.setSelection(cur);
		} finally {
			cp.close();
		}

		//emails
		cur = 0;
		String[] projection = new String [] {People.ContactMethods.DATA};
		// Keeps only contact methods of the email kind; other kinds are left out of the list.
		String where = People.ContactMethods.KIND + " == " + Contacts.KIND_EMAIL;

		Cursor ce = getContentResolver().query(
				Uri.withAppendedPath(contactData, People.ContactMethods.CONTENT_DIRECTORY),
				projection,
				where,	 
				null, People.ContactMethods.ISPRIMARY + " DESC");
	
		try {
			String[] list = new String[ce.getCount()];
			if (ce.moveToFirst()) {
				for (int i=0; !ce.isAfterLast(); i++, ce.moveToNext()) {
					list[i] = ce.getString(0);
					if (sEmail.equals(list[i])) cur = i;
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, list);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerEmails.setAdapter(adapter);
	        spinnerEmails.setEnabled(ce.getCount() > 0);
	        if (cur < spinnerEmails.getCount()) spinnerEmails.setSelection(cur);
		} finally {
			ce.close();
		}
		
    }

}
