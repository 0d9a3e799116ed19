/*
 * Keeps one static progress dialog for the whole app. showLoading closes any earlier dialog before
 * building and showing a new one on the given context, and dismissLoading closes it and always
 * drops the reference in finally. Errors while showing or dismissing are swallowed.
 */
package com.bridatro.goalus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class LoadingView extends Activity  {

	private static ProgressDialog loadingDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public static void showLoading(Context c, boolean cancellable)
	{
		dismissLoading();
		
		if (c != null)
		{
			try {
				loadingDialog = new ProgressDialog(c);
				
				loadingDialog.setCancelable(cancellable);
				loadingDialog.setTitle(ApplicationContext.get().getString(R.string.pleasewait));
				loadingDialog.setMessage(ApplicationContext.get().getString(R.string.loading___));
				loadingDialog.show();

			} catch(Exception e) { e.printStackTrace(); }
		}
	}
	
	public static void dismissLoading()
	{
		try
		{
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
		catch(Exception e){}
		finally
		{
			loadingDialog = null;
		}
	}

}
