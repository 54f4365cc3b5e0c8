/*
 * An Application subclass that holds the name of the shared preferences file the smart-ask code
 * reads and writes.
 */
package com.vivo.doctors;

import android.app.Application;

import com.vivo.doctors.smartask.SolutionStore;

import java.util.ArrayList;
import java.util.List;

public class VivoDoctorApplication extends Application {
	private List<SolutionStore.Solution> solutionList = new ArrayList<SolutionStore.Solution>();
	public static String prefsName = "system";

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
