/*
 * The constructor keeps the Activity that is used both to start ErrorActivity and to build the
 * dialog in general_error. uncaughtException turns the exception and Build fields into one text
 * report with a cause section, a device section and a firmware section, each headed by a star
 * banner.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * When installed as a thread's uncaught exception handler, it opens ErrorActivity with the
 * stack trace and device and firmware details in the extra "error".
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final String LINE_SEPARATOR = "\n";

	private final Activity myContext;

	public ExceptionHandler(Activity __context) {
		myContext = __context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		// Printing into a StringWriter turns the stack trace, including any causes, into text for
		// the report.
		exception.printStackTrace(new PrintWriter(stackTrace));
		String errorReport = stackTrace.toString();
		String lStacktrace = errorReport;
		String BRAND = Build.BRAND;
		String DEVICE = Build.DEVICE;
		String MODEL = Build.MODEL;
		String ID = Build.ID;
		String PRODUCT = Build.PRODUCT;
		String SDK = Build.VERSION.SDK;

		String RELEASE = Build.VERSION.RELEASE;
		String INCREMENTAL = Build.VERSION.INCREMENTAL;
		Log.v("DEBUG EXCEPTION", "1");
		
		Intent intent = new Intent(myContext, ErrorActivity.class);
		// After the trace, the report lists brand, device, model, build id and product, then the
		// SDK, release and incremental build values, one per line.
		intent.putExtra("error", "************ CAUSE OF ERROR ************\n\n"
				+ lStacktrace + LINE_SEPARATOR
				+ "************ DEVICE INFORMATION ***********\n" + "Brand: "
				+ BRAND + LINE_SEPARATOR + "Device: " + DEVICE + LINE_SEPARATOR
				+ "Model: " + MODEL + LINE_SEPARATOR + "Id: " + ID
				+ LINE_SEPARATOR + "Product: " + PRODUCT + LINE_SEPARATOR
				+ "\n************ FIRMWARE ************\n" + "SDK: " + SDK
				+ LINE_SEPARATOR + "Release: " + RELEASE + LINE_SEPARATOR
				+ "Incremental: " + INCREMENTAL + LINE_SEPARATOR);
		// This starts the activity and then ends the process. The exception is not passed on to
		// any other handler.
		myContext.startActivity(intent);
		Log.v("DEBUG EXCEPTION", "2");
		// The process ends right after startActivity, so nothing else runs in it after this
		// handler.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	/**
	 * Shows a dialog with lMessage appended after a fixed help text. Pressing Ok kills the process
	 * and exits with status 10.
	 */
	private void general_error(String lMessage) {
		AlertDialog.Builder b = new AlertDialog.Builder(myContext);
		b.setMessage("Error : " + "" + ". Please contact "+ "help@mailbox.example for further help.\r\n"+lMessage);
		b.setNeutralButton("Ok",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(10);
						myContext.finish();
					}
				});
		AlertDialog d = b.show();
	}

}
