/*
 * Runs a sign-up screen. The Okay button checks the email and the two password fields, then chains
 * up to three background WebService calls: get a token, register the device, then register the
 * user. The first two are skipped when a token and device number are already stored in the
 * settings preferences. Each call shows a non-cancelable progress dialog, runs on a new Thread and
 * posts its outcome through mHandler to the UI thread. There the dialog is dismissed and either
 * the next step starts or an alert shows. Each step saves its result to SharedPreferences as it
 * succeeds, and a successful registration opens ReadShareActivity.
 */
package and.mind.coon;

import and.mind.service.WebService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity
{
    /**
     * Holds the live instance so the static exit() can finish it from other screens; onDestroy
     * clears it.
     */
    private static RegisterActivity activity;
	private Context context;
	
	/**
	 * "-1" is the sentinel for no token or device number yet; onCreate overwrites all three from
	 * the stored preferences.
	 */
	private String deviceId="-1",apiSecret="YOUR_API_SECRET",token= "-1";
	private EditText editTextUserEmail,editTextPassword,editTextConfirmPassword;
	private ImageButton imageButtonOkay;
	/**
	 * Read once in onCreate from TelephonyManager and passed to getToken and getDeviceRegistered
	 * as the device identifier.
	 */
	private static String imei = null;
	
	private static final Pattern emailAddressPattern = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	/**
	 * Recognises the "Display Name <addr>" form; group 2 captures the text inside the angle
	 * brackets.
	 */
	private static final Pattern nameAddrEmailPattern = Pattern
			.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
	
	private ProgressDialog dialog = null;
	/**
	 * Worker thread of the request in progress; the posted UI runnable sets it back to null when
	 * the request ends.
	 */
	private Thread t = null;
	private WebService service;
	/**
	 * Created in onCreate on the UI thread, so runnables posted from worker threads run there,
	 * where dialogs, preferences and activity starts are handled.
	 */
	private Handler mHandler;
	/**
	 * Set by getRegisteredUser's worker and read on that same thread right after the call.
	 */
	private boolean isExist = false;
	private String defaultErrorMessage = "Network is not available. Please check the connection...";
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Width = dm.widthPixels;
		int Height = dm.heightPixels;

		// Both orientations are tested, so a 480x320 landscape screen also gets the small layout.
		if ((Width <= 320 && Height <= 480) || (Width <= 480 && Height <= 320))
			setContentView(R.layout.register320x480);
		else
			setContentView(R.layout.register);
		
		context = this;
		activity = this;
 	
		mHandler = new Handler();
    	// Restoring the saved token and device number lets the click handler skip the steps
    	// already completed.
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); imei = mTelephonyMgr.getDeviceId(); 
		deviceId = settings.getString("devicenumber", "-1");
		apiSecret = settings.getString("apisecret", "YOUR_API_SECRET");
    	token = settings.getString("token", "-1");
		
		imageButtonOkay = (ImageButton) findViewById(R.id.ImageButtonOkay);
		imageButtonOkay.setOnClickListener(okayBttnClick);
		
		editTextUserEmail  = (EditText) findViewById(R.id.EditTextUserEmail);
		editTextPassword  = (EditText) findViewById(R.id.EditTextPassword);
		editTextConfirmPassword  = (EditText) findViewById(R.id.EditTextConfirmPassword);
		service = new WebService();
    }
    
    public static void exit()
	{
    	if(activity != null)
    	{
    		activity.finish();
    	}
	}

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if(activity == this)
    	{
    		activity = null;
    	}
    }
    
    public View.OnClickListener okayBttnClick = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
			
			// The checks below run in order, and the first failure shows its alert and returns:
			// empty email, invalid email, empty password, empty confirmation, then mismatch.
			String email = editTextUserEmail.getText().toString();
			String password = editTextPassword.getText().toString();
			String cPassword = editTextConfirmPassword.getText().toString();
			
			if (TextUtils.isEmpty(email))
			{
				showAlertDialog("Please enter your Email to continue.");
				return;
			}
			if (!isEmailAddress(email)) 
			{
				showAlertDialog("Incorrect or invalid email address. Please try again...");
				return;

			}
			if (TextUtils.isEmpty(password))
			{
				showAlertDialog("Please enter your password to continue.");
				return;
			}
			if (TextUtils.isEmpty(cPassword))
			{
				showAlertDialog("Please enter your confirm password to continue.");
				return;
			}
			
			if(!password.equals(cPassword))
			{
				showAlertDialog("Error, password fields do not match. Please try again...");
				return;
			}
			
			// Reading the stored token again gives a non-null value even after a failed getToken
			// left the field null. It also picks up a token saved by an earlier attempt.
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);
			token = settings.getString("token", "-1");
		    
			// A missing token restarts the chain at getToken; with both values present, only user
			// registration is sent.
			if(token.equalsIgnoreCase("-1") || deviceId.equalsIgnoreCase("-1"))
			{
				getToken(apiSecret,imei,email,password,"1");
			}else
			{
        		getRegisteredUser(email,password,apiSecret,deviceId,token);
        	}
			return;
		}
	};
	
	/**
	 * The worker writes the token field directly. Null means the call threw, "-1" means the server
	 * refused and service.msg is shown, and any other value is saved under "token" before the
	 * chain continues.
	 */
	public void getToken(final String apiSecret, final String imie, final String userName, final String password, final String type)
	{
		if(isNetworkFound())
    	{
			dialog = new ProgressDialog(context);
			dialog.setMessage("Requesting Authentication...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
			t = new Thread()
			{
				public void run()
				{
			    	try
			    	{
			    		token = service.getToken(apiSecret, imie,userName, password, type);
			    	} 
			    	catch (Exception e) 
			    	{
						// Null separates a thrown exception from the server's "-1" reply, so the
						// user sees a connection message instead of service.msg.
						token = null;
			    	}
			    	if (token != null)
			    	{
						if (token.equalsIgnoreCase("-1"))
						{
							mHandler.post(new Runnable() 
							{
								public void run() 
								{
									dialog.dismiss(); dialog = null; t = null;
									new AlertDialog.Builder(RegisterActivity.this)
									.setMessage(service.msg)
									.setCancelable(false)
									.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{}
									})
									.create()
									.show();
								}
							});
						}else
						{
							mHandler.post(new Runnable() 
							{
								public void run() 
								{
									dialog.dismiss(); dialog = null; t = null;
									SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("token", token);
									editor.commit();
									// Reads the deviceId field, still "-1" unless registration
									// succeeded before, to decide whether device registration is
									// needed.
									if(deviceId.equalsIgnoreCase("-1"))
									{
										getDeviceRegistered(apiSecret,imie,token,userName, password);
									}else
									{
										getRegisteredUser(userName,password,apiSecret,deviceId,token);
									}
								}
							});
						}
			    	}else
			    	{
			    		mHandler.post(new Runnable() 
						{
							public void run() 
							{
								dialog.dismiss(); dialog = null; t = null;
								new AlertDialog.Builder(RegisterActivity.this)
								.setMessage("Unable to connect server")
								.setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{}
								})
								.create()
								.show();
							}
						});
			    	}
				}
			}; t.start();
		}
    	else
    	{
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT).show();
    	}
	}
	
	/**
	 * The token parameter shadows the field here, while deviceId refers to the field and is
	 * overwritten by the worker. After a success it is saved under "devicenumber" and passed on to
	 * getRegisteredUser.
	 */
	public void getDeviceRegistered(final String apiSecret,final String imie,final String token,final String userName, final String password)
	{
		if(isNetworkFound())
    	{
			dialog = new ProgressDialog(context);
			dialog.setMessage("Registering your device to server...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
			t = new Thread()
			{
				public void run()
				{
					try
			    	{
						// If this throws, deviceId keeps its earlier value, normally "-1" on this
						// path, so the refusal branch shows service.msg.
						deviceId = service.getDeviceRegistered(imie,apiSecret, token);
			    	} 
			    	catch (Exception e) 
			    	{
						// the previous device id is kept on failure
			    	}
					if (deviceId != null)
			    	{
						if (deviceId.equalsIgnoreCase("-1"))
						{
							mHandler.post(new Runnable() 
							{
								public void run() 
								{
									dialog.dismiss(); dialog = null; t = null;
									new AlertDialog.Builder(RegisterActivity.this)
									.setMessage(service.msg)
									.setCancelable(false)
									.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{}
									})
									.create()
									.show();
								}
							});
						}else
						{
							mHandler.post(new Runnable() 
							{
								public void run() 
								{
									dialog.dismiss(); dialog = null; t = null;
									SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("devicenumber", deviceId);
									editor.commit();
									getRegisteredUser(userName,password,apiSecret,deviceId,token);
								}
							});
						}
			    	}else
			    	{
			    		mHandler.post(new Runnable() 
						{
							public void run() 
							{
								// Setting "-1" again keeps deviceId non-null for the
								// equalsIgnoreCase checks in onClick and getToken. It also makes
								// the next attempt register the device again.
								dialog.dismiss(); dialog = null; t = null; deviceId = "-1";
								new AlertDialog.Builder(RegisterActivity.this)
								.setMessage("Unable to connect server")
								.setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{}
								})
								.create()
								.show();
							}
						});
			    	}
				}
			}; t.start();
    	} else
    	{
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT).show();
    	}
	}
	
	public static boolean isEmailAddress(String address) {
		if (TextUtils.isEmpty(address))
			return false;

		String s = extractAddrSpec(address);
		Matcher match = emailAddressPattern.matcher(s);
		return match.matches();
	}
	
	/**
	 * Returns the input unchanged when it is not in the angle-bracket form, so a bare address is
	 * tested as typed.
	 */
	public static String extractAddrSpec(String address) {
		Matcher match = nameAddrEmailPattern.matcher(address);

		if (match.matches())
			return match.group(2);
		return address;
	}
    
    /**
     * All five parameters shadow the fields of the same name. isExist is reset before each request
     * so an earlier success is not reused when the call throws.
     */
    public void getRegisteredUser(final String userName, final String password, final String apiSecret, final String deviceId, final String token) 
    {
    	if(isNetworkFound())
    	{
    		isExist = false;
    		dialog = new ProgressDialog(context);
        	dialog.setMessage("Please wait...");
        	dialog.setIndeterminate(true);
        	dialog.setCancelable(false);
        	dialog.show();
        	t = new Thread()
        	{
				public void run()
				{
					try
			    	{
						isExist = service.getRegisteredUser(userName,password,deviceId,apiSecret, token);
			    	} 
			    	catch (Exception e) 
			    	{
						// isExist stays false on failure
			    	}
					
					if(isExist)
			    	{
						mHandler.post(new Runnable() 
						{
							public void run() 
							{
								dialog.dismiss(); dialog = null; t = null;
								SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								// The user name is always stored, and "islogout" is set to "0" in
								// the same commit.
								editor.putString("username", userName);
								// the password is kept only where the login form keeps it
								if (settings.getString("issaved", "1").equals("0")) {
									editor.putString("password", password);
								} else {
									editor.remove("password");
								}
								editor.putString("islogout", "0");
								editor.commit();
								
								
								// The login screen and this screen are both told to finish, with
								// ReadShareActivity started in between with type "Read".
								LoginActivity.exit();
								
								
								Intent favIntent = new Intent(context, ReadShareActivity.class);
								favIntent.setType("Read");
								startActivity(favIntent);
								finish();
									
							}
						});
			    	}else
			    	{
			    		mHandler.post(new Runnable() 
						{
							public void run() 
							{
								// Guards against a dialog already cleared, unlike the other
								// failure handlers, which dismiss without checking.
								if(dialog != null)
								{
									dialog.dismiss(); dialog = null;
								}
								t = null;
								
								new AlertDialog.Builder(RegisterActivity.this)
								.setMessage(service.msg)
								.setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{}
								})
								.create()
								.show();
							}
						});
			    	}
				}
			}; t.start();
		} else 
		{
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Used for input errors before any request. Unlike the request alerts, it leaves the dialog
	 * cancelable and adds an icon.
	 */
	public void showAlertDialog(String msg)
	{
		new AlertDialog.Builder(this)
        .setIcon(R.drawable.alert_dialog_icon)
        .setMessage(msg)
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {}
        })
    	.create()
        .show();
	}
	
	/**
	 * Only a connected active network returns true; no active network or any other state returns
	 * false, and callers then show a toast and start no request.
	 */
	public boolean isNetworkFound()
   	{
   		ConnectivityManager cm= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
   		
   		NetworkInfo netInfo = cm.getActiveNetworkInfo();
   		
   		if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
   		{
   			return true;
   		}
   		return false;
   	}
}
