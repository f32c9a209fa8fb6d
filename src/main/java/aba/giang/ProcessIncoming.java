/*
 * Handles one incoming sender: process records the phone number and launches the SMS popup with
 * the body and itself, and finish hands control back to the manager that created it.
 */
package aba.giang;

import android.content.Context;

import lib.sms.LibSMSActivity;

/**
 * Process incoming with incoming sms.
 * 
 */
public class ProcessIncoming {
	private String incomingPhone;
	private ProcessIncomingManager manger;
	private Context context;

	public ProcessIncoming(ProcessIncomingManager manager) {
		manger = manager;
		context = manger.getContext();
	}

	public void process(String incoming, String body) {
		incomingPhone = incoming;
		LibSMSActivity.createAndLaunch(context, incomingPhone, body, this);
	}

	public void finish() {
		manger.finish();
	}
}
