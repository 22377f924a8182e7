/*
 * Drives a screen with two modes, picked by the "screen" intent extra. Mode 0 shows the verify
 * layout, and the done button sends the user id for email verification. Any other value shows the
 * recovery layout, where the yes button checks an entered email and then runs a chain: getToken,
 * then getDeviceRegistered when no device number is stored, then getForgottenPassword. Each
 * network call runs on its own Thread and posts its result to the UI thread through mHandler. The
 * steps share the token, deviceId, dialog and t fields, and the token and device number are saved
 * in shared preferences.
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
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents the process of verifying the user and forgot password screen .
 * 
 */

public class VerificationPasswordActivity extends Activity {
	/**
	 * Set to this in onCreate; used for preferences, dialogs and toasts.
	 */
	private Context context;
	private RelativeLayout verifyLayout;
	private RelativeLayout recoveryLayout;
	private ImageButton imageButtonDone2;
	private ImageButton imageButtonYes;
	private ImageView imgViewVerifyMsg;
	private EditText editTextUserEmail;

	private static VerificationPasswordActivity activity;
	/**
	 * Written by a worker thread and read later on the same thread to choose the posted result
	 * branch.
	 */
	private boolean isExist = false;

	private WebService service;
	/**
	 * The "-1" default means no device number yet; the code compares against "-1" with
	 * equalsIgnoreCase.
	 */
	private String deviceId = "-1";
	private String apiSecret = "YOUR_API_SECRET";
	/**
	 * Like deviceId, "-1" means no token has been obtained or stored yet.
	 */
	private String token = "-1";
	/**
	 * Created on the UI thread in onCreate, so every Runnable posted to it runs on the main thread
	 * and may touch views.
	 */
	private Handler mHandler;
	/**
	 * Shared across the chained calls: getToken opens it, getDeviceRegistered opens none, and
	 * getForgottenPassword creates one only when it is null. One spinner therefore stays up from
	 * token request to the final answer.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Holds the running worker thread; each posted result handler sets it back to null.
	 */
	private Thread t = null;
	private Drawable passwordVerifyImg;
	/**
	 * Screen mode from the intent: 0 selects verification, any other value selects recovery; both
	 * buttons branch on it.
	 */
	private int val = 0;
	/**
	 * Filled only in mode 0, from the "userName" extra, and sent by the done button.
	 */
	private String userId = "";
	private String defaultErrorMessage = "Network is not available. Please check the connection...";

	/** Called when the verification/forgot password activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Use the small layout on low resolution screens
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Width = dm.widthPixels;
		int Height = dm.heightPixels;
		// Both orientations of a small screen count, so 320x480 and 480x320 get the small layout,
		// while 480x800 gets the normal one.
		if ((Width <= 320 && Height <= 480)
				|| (Width <= 480 && Height <= 320)) {
			setContentView(R.layout.verify_recovery_layout320x480);
		} else {
			setContentView(R.layout.verify_recovery_layout);
		}
		

		context = this;
		// Kept in a static field so exit() can close this screen from elsewhere; onDestroy clears
		// it.
		activity = this;

		passwordVerifyImg = context.getResources().getDrawable(
				R.drawable.forgot_password);

		// Retrieving devicenumber, apisecret and token from shared
		// preferences
		SharedPreferences settings = context.getSharedPreferences(
				context.getString(R.string.settings_filename), Context.MODE_PRIVATE);
		// Stored values replace the field defaults; missing keys keep "-1" or the default secret.
		deviceId = settings.getString("devicenumber", "-1");
		apiSecret = settings.getString("apisecret",
				"YOUR_API_SECRET");
		token = settings.getString("token", "-1");

		service = new WebService();
		mHandler = new Handler();

		// Setting onclick listener for button done2 and yes
		imageButtonDone2 = (ImageButton) findViewById(R.id.ImageButtonDone2);
		imageButtonDone2.setOnClickListener(doneBttnClick);

		imageButtonYes = (ImageButton) findViewById(R.id.ImageButtonYes);
		imageButtonYes.setOnClickListener(yesBttnClick);

		imgViewVerifyMsg = (ImageView) findViewById(R.id.ImgViewVerifyMsg);
		editTextUserEmail = (EditText) findViewById(R.id.EditTextUserEmail);
		verifyLayout = (RelativeLayout) findViewById(R.id.VerifyLayout);
		recoveryLayout = (RelativeLayout) findViewById(R.id.RecoveryLayout);
		imageButtonDone2.setVisibility(View.VISIBLE);
		imgViewVerifyMsg.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A bundle without a "screen" key yields 0, which selects verification mode.
		val = bundle.getInt("screen");
		if (val == 0) {
			userId = bundle.getString("userName");
			verifyLayout.setVisibility(View.VISIBLE);
			recoveryLayout.setVisibility(View.GONE);
		} else {
			recoveryLayout.setVisibility(View.VISIBLE);
			verifyLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * This method is used terminate the activity.
	 * 
	 */
	public static void exit() {
		// Finishes whichever instance last ran onCreate, if it has not been destroyed.
		if (activity != null) {
			activity.finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only when the field still points at this instance, so a newer instance that
		// already set it is not lost.
		if (activity == this) {
			activity = null;
		}
	}

	/**
	 * Shows a progress dialog, then asks the service for a token on a worker thread. On success it
	 * stores the token and leaves the dialog open for the next step. A null result or "-1"
	 * dismisses the dialog and offers a retry or exit.
	 */
	public void getToken(final String apiSecreat, final String deviceId,
			final String userId) {
		if (isNetworkFound()) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

			t = new Thread() {
				public void run() {
					try {
						// A throwing call sets the token to null, so it lands in the same failure
						// alert as a "-1" reply.
						token = service.getToken(apiSecreat, deviceId, userId,
								"", "1");

					} catch (Exception e) {
						// a call that throws is a failure
						token = null;
					}

					if (token != null) {
						if (!token.equalsIgnoreCase("-1")) {
							mHandler.post(new Runnable() {
								public void run() {
									t = null;
									// Storing token in Shared Preferences
									SharedPreferences settings = context
											.getSharedPreferences(
													context.getString(R.string.settings_filename),
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putString("token", token);
									editor.commit();
									// Checks the field, not the parameter, so a device number
									// stored earlier skips registration and goes straight to the
									// forgotten-password request.
									if (VerificationPasswordActivity.this.deviceId
											.equalsIgnoreCase("-1")) {
										getDeviceRegistered(apiSecreat,
												deviceId, token, userId);
									} else {
										getForgottenPassword(userId,
												VerificationPasswordActivity.this.deviceId,
												apiSecreat, token);
									}
								}
							});
						} else {
							mHandler.post(new Runnable() {
								public void run() {
									dialog.dismiss();
									dialog = null;
									t = null;
									new AlertDialog.Builder(
											VerificationPasswordActivity.this)
											.setMessage(
													"Unable to connect server.")
											.setCancelable(false)
											.setPositiveButton(
													"Try again",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// The retry reads the field's current deviceId, not
															// the value first passed in.
															getToken(
																	apiSecreat,
																	VerificationPasswordActivity.this.deviceId,
																	userId);
														}
													})
											.setNegativeButton(
													"Exit",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// Closes this screen through the static reference.
															exit();
														}
													}).create().show();
								}
							});
						}
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								dialog = null;
								t = null;
								new AlertDialog.Builder(
										VerificationPasswordActivity.this)
										.setMessage("Unable to connect server.")
										.setCancelable(false)
										.setPositiveButton(
												"Try again",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														getToken(apiSecreat,
																VerificationPasswordActivity.this.deviceId,
																userId);
													}
												})
										.setNegativeButton(
												"Exit",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														exit();
													}
												}).create().show();
							}

						});

					}
				}
			};
			t.start();

		} else {
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Registers the device on a worker thread and writes the reply straight into the deviceId
	 * field. If the call throws, the field keeps its old value. On success it saves the number and
	 * continues to the forgotten-password request, reusing the dialog opened by getToken.
	 */
	public void getDeviceRegistered(final String apiSecreat,
			final String deviceId, final String token, final String userId) {
		if (isNetworkFound()) {

			t = new Thread() {
				public void run() {
					try {
						VerificationPasswordActivity.this.deviceId = service
								.getDeviceRegistered(deviceId, apiSecreat, token);

					} catch (Exception e) {
						// catch any exception
					}

					// A null reply is the only case that reaches the else branch, which resets the
					// field to "-1".
					if (VerificationPasswordActivity.this.deviceId != null) {

						if (!VerificationPasswordActivity.this.deviceId
								.equalsIgnoreCase("-1")) {
							mHandler.post(new Runnable() {
								public void run() {
									t = null;
									// Storing deviceNo in shared Preferences
									SharedPreferences settings = context
											.getSharedPreferences(
													context.getString(R.string.settings_filename),
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									// Saved under "devicenumber", the same key onCreate reads, so
									// later launches skip registration.
									editor.putString("devicenumber",
											VerificationPasswordActivity.this.deviceId);
									editor.commit();
									getForgottenPassword(userId,
											VerificationPasswordActivity.this.deviceId,
											apiSecreat, token);
								}
							});
						} else {
							mHandler.post(new Runnable() {
								public void run() {

									if (dialog != null) {
										dialog.dismiss();
										dialog = null;
									}
									t = null;
									new AlertDialog.Builder(
											VerificationPasswordActivity.this)
											.setMessage(service.msg)
											.setCancelable(false)
											.setPositiveButton(
													R.string.alert_dialog_ok,
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).create().show();
								}
							});
						}
					} else {
						// With no device number, the progress dialog closes as in the "-1" branch,
						// and the field goes back to "-1" so that the next attempt registers again.
						mHandler.post(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								VerificationPasswordActivity.this.deviceId = "-1";
								new AlertDialog.Builder(
										VerificationPasswordActivity.this)
										.setMessage(service.msg)
										.setCancelable(false)
										.setPositiveButton(
												R.string.alert_dialog_ok,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).create().show();

							}

						});

					}
				}
			};
			t.start();

		} else {
			// Without a network, this closes the spinner that getToken may have left open before
			// showing the toast.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Requests password recovery for the email on a worker thread. On success it swaps to the
	 * verify layout with the forgot_password image; otherwise it shows the service's message.
	 */
	public void getForgottenPassword(final String emailId,
			final String deviceId, final String apiSecreat, final String token) {
		if (isNetworkFound()) {
			// Reset first so that a throwing call reads as failure instead of reusing a true from
			// an earlier request.
			isExist = false;
			// Reuses a spinner already shown by getToken instead of stacking a second one.
			if (dialog == null) {
				dialog = new ProgressDialog(context);
				dialog.setMessage("Please wait...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

			t = new Thread() {
				public void run() {
					try {
						isExist = service.getForgotPassword(emailId, deviceId,
								apiSecreat, token);

					} catch (Exception e) {
						// catch any exception
					}

					if (isExist) {
						mHandler.post(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								// passwordVerifyImg was loaded in onCreate, so only the image and
								// layout visibility change here.
								imgViewVerifyMsg
										.setBackgroundDrawable(passwordVerifyImg);
								verifyLayout.setVisibility(View.VISIBLE);
								recoveryLayout.setVisibility(View.GONE);
							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								if (dialog != null) {
									dialog.dismiss();
									dialog = null;
								}
								t = null;
								new AlertDialog.Builder(
										VerificationPasswordActivity.this)
										.setMessage(service.msg)
										.setCancelable(false)
										.setPositiveButton(
												R.string.alert_dialog_ok,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).create().show();
							}
						});
					}
				}
			};
			t.start();
		} else {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Always opens its own "Verifying..." dialog, then checks the email on a worker thread. On
	 * success it closes LoginActivity and opens ReadShareActivity with type "Share"; on failure it
	 * shows the service message.
	 */
	public void getEmailVerification(final String emailId,
			final String deviceId, final String apiSecreat, final String token) {
		if (isNetworkFound()) {
			// Cleared so that a throwing call counts as not verified.
			isExist = false;
			dialog = new ProgressDialog(context);
			dialog.setMessage("Verifying...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

			t = new Thread() {
				public void run() {
					try {
						isExist = service.getVerification(emailId, deviceId,
								apiSecreat, token);

					} catch (Exception e) {
						// catch any exception
					}
					if (isExist) {
						mHandler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								dialog = null;
								t = null;
								// LoginActivity is closed before the next screen starts; this
								// activity itself is not finished here.
								LoginActivity.exit();
								Intent favIntent = new Intent(context,
										ReadShareActivity.class);
								favIntent.setType("Share");
								startActivity(favIntent);

							}
						});
					} else {
						mHandler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								dialog = null;
								t = null;
								new AlertDialog.Builder(
										VerificationPasswordActivity.this)
										.setMessage(service.msg)
										.setCancelable(false)
										.setPositiveButton(
												R.string.alert_dialog_ok,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).create().show();
							}
						});
					}
				}
			};
			t.start();
		} else {
			Toast.makeText(context, defaultErrorMessage, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Returns true only when an active network exists and its state is CONNECTED; a network still
	 * connecting gives false.
	 */
	public boolean isNetworkFound() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
			return true;

		return false;
	}

	/**
	 * Simple OK-only alert used by the yes button for input errors.
	 */
	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setMessage(msg)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}
	
	/**
	 * This method checks for valid ammail address.
	 * 
	 * @param address
	 *            a String containing a user email address.
	 * @return a boolean type value return true if email address is valid else return false .
	 */
	public static boolean isEmailAddress(String address) {
		// Null and empty strings are rejected before any regex work.
		if (TextUtils.isEmpty(address)) {
			return false;
		}

		String s = extractAddrSpec(address);
		Matcher match = emailAddressPattern.matcher(s);
		return match.matches();
	}
	/** Regular expression pattern to match a plain email address (local part, @, dotted domain).*/
	private static final Pattern emailAddressPattern = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "("
					+ "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
					+ ")+");
	/** Regular expression pattern to match a display name followed by an address in angle brackets.*/
	private static final Pattern nameAddrEmailPattern = Pattern
			.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
	/**
	 * This method extract email address from string.
	 * 
	 * @param address
	 *            a String containing a user email address.
	 * @return a string type value return the address inside the angle brackets if the string has the form name &lt;address&gt; else return parameter "address".
	 */
	public static String extractAddrSpec(String address) {
		Matcher match = nameAddrEmailPattern.matcher(address);
		// matches() needs the whole string to fit the pattern, so text after the closing bracket,
		// other than spaces, leaves the input unchanged.
		if (match.matches()) {
			return match.group(2);
		}
		return address;
	}
	
	
	/**
	 * This is an OnClickListener that performs corresponding task when user clicks on the done2 button.
	 */
	public View.OnClickListener doneBttnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// In verify mode it sends the stored user id; in recovery mode done closes
			// RegisterActivity and this screen.
			if (val == 0) {

				SharedPreferences settings = VerificationPasswordActivity.this.context
						.getSharedPreferences(
								VerificationPasswordActivity.this.context
										.getString(R.string.settings_filename),
								Context.MODE_PRIVATE);
				// Rereads the token so that one saved by an earlier getToken call is used instead
				// of the value loaded in onCreate.
				token = settings.getString("token", "-1");
				getEmailVerification(userId, deviceId, apiSecret, token);
			} else {
				RegisterActivity.exit();
				finish();
			}

		}
	};
	/**
	 * This is an OnClickListener that performs corresponding task when user clicks on the yes button.
	 * checks if the input email id is valid or not if not it pops a dailog asking for correct email address
	 */

	public View.OnClickListener yesBttnClick = new View.OnClickListener() {
		public void onClick(View v) {
			String email = editTextUserEmail.getText().toString();

			// An empty field is checked apart from the format check, so the user sees a distinct
			// prompt.
			if (TextUtils.isEmpty(email)) {
				// Show alert box when EditText is empty
				showAlertDialog("Please enter your Email to continue.");
			} else if (!isEmailAddress(email)) {
				showAlertDialog("Incorrect or invalid email address. Please try again...");
			} else {

				// Getting Token from shared preferences
				SharedPreferences settings = VerificationPasswordActivity.this.context
						.getSharedPreferences(
								VerificationPasswordActivity.this.context
										.getString(R.string.settings_filename),
								Context.MODE_PRIVATE);
				token = settings.getString("token", "-1");

				// A missing token or device number starts the full chain at getToken; with both
				// present it goes straight to the recovery request.
				if (token.equalsIgnoreCase("-1")
						|| deviceId.equalsIgnoreCase("-1")) {
					// The entered email travels through the chain as the userId argument and ends
					// up as the forgotten-password address.
					getToken(apiSecret, deviceId, email);
				} else {
					getForgottenPassword(email, deviceId, apiSecret, token);
				}

			}

		}
	};
}
