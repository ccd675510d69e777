/*
 * From Honeycomb on, executeMyTask runs tasks on the thread pool, so several can run at once;
 * older devices use execute.
 */
package com.jaltanex.multibible.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

@SuppressLint("NewApi")
public abstract class MyTask extends AsyncTask<Object, Object, Object> {
	
	public AsyncTask executeMyTask()
	{
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			 return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         else 
            return execute();
		
	}
}
