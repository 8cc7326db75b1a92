/*
 * Callback that receives a SipProfile through onProfileReady.
 */
package com.fenvedex.app.ui;

import com.fenvedex.app.api.SipProfile;

public interface ProfileCallback {

	public abstract void onProfileReady(SipProfile sipprofile);
}
