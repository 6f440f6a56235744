/*
 * Reads the user_agreement.txt asset of the application held in BaseApplication.app into one
 * string, adding a newline after each line. On any exception it logs and reports the error and
 * returns the text read so far, which is empty if opening the asset failed.
 */
package com.solrotra.busservice.controller.activity.bus_line_reg_details;

import android.app.Application;

import com.solrolor.eservice.base.BaseApplication;
import com.solrotra.busservice.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UserAgreement  {
	
	public static String    getUserAgreement() {
		
		String text = "" ; 
		String filename = "user_agreement.txt";
				
		try {
			
			Application app = BaseApplication.app;
			InputStreamReader inputReader = new InputStreamReader(app.getResources().getAssets().open(filename));
			BufferedReader bufReader = new BufferedReader(inputReader);
			
			String line = "";
			
			while ((line = bufReader.readLine()) != null) {
				// Each line gets a trailing "\n", so a two-line file yields "a\nb\n".
				text += line + "\n" ; 
				
			}
			
		} catch (Exception e) {
			
			LogUtil.logAndReport(UserAgreement.class.getSimpleName(), e);
		}
		
		return text ; 
	}

}
