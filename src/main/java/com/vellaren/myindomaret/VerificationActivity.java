/*
 * Runs the phone-verification step of sign-up: the user confirms a number, the server checks that
 * it is free, an SMS or flash-call verification starts, and a verified number triggers account
 * registration. The sign-up data comes in as Intent extras in onCreate and is kept in fields that
 * the background tasks read in their onPreExecute. Control passes from the confirm button to
 * CheckEmailPhoneCode, then to createVerification, then to the MyVerificationListener callbacks,
 * which run postDataRegister and then open one of the completion dialogs. The
 * linearVerificationNumber and linearVerificationCode panels swap visibility to move between
 * number entry and code entry.
 */
package com.vellaren.myindomaret;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.response.login.LoginObj;
import com.vellaren.myindomaret.service.TebakHargaService;
import com.vellaren.myindomaret.service.UserService;
import com.vellaren.myindomaret.task.LoginTask;
import com.vellaren.myindomaret.task.OnFinishTask;
import com.vellaren.myindomaret.utils.ProgressDialogUtil;
import com.vellaren.myindomaret.utils.SettingUtil;
import com.sinch.verification.CodeInterceptionException;
import com.sinch.verification.Config;
import com.sinch.verification.PhoneNumberUtils;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

public class VerificationActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	EditText inputNumber;
	LinearLayout linearVerificationCode;
	LinearLayout linearVerificationNumber;
	TextView textData;
	TextView textErrorMessage;
	Button confirmButton;
	/**
	 * Sign-up values copied from the launching Intent. phoneNumber is later replaced by its E.164
	 * form, and that form is what the server check, the verification and the registration all
	 * send. Whether tebakHarga is null chooses between the two success dialogs and decides what
	 * happens after login.
	 */
	String phoneNumber, full_name, email, password, dob, id_card, gender, zip_code,method,tebakHarga;
	TextView retry_text;

	private static final String TAG = Verification.class.getSimpleName();
	private final String APPLICATION_KEY = "YOUR_SINCH_APPLICATION_KEY";
	/**
	 * The current verification session. It stays null until createVerification starts one, and
	 * onSubmitClicked ignores clicks while it is null.
	 */
	private Verification mVerification;
	/**
	 * The device's default country, used to turn a locally typed number into E.164 form.
	 */
	private String mCountryIso;

	/**
	 * Binds the views, loads the sign-up extras and fills in the number field. Nothing is sent to
	 * the server until the confirm button is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);

		mCountryIso = PhoneNumberUtils.getDefaultCountryIso(this);
		linearVerificationCode = (LinearLayout)findViewById(R.id.linearVerificationCode);

		linearVerificationNumber = (LinearLayout)findViewById(R.id.linearVerificationNumber);
		inputNumber = (EditText)findViewById(R.id.inputNumber);
		confirmButton = (Button)findViewById(R.id.confirmButton);
		textData = (TextView)findViewById(R.id.textData);
		textData.setText(Html.fromHtml("Masukkan kembali nomor handphone Anda (tanpa awalan &ldquo;0&rdquo;). Kami akan mengirimkan kode verifikasi ke nomor tersebut."));
		textErrorMessage = (TextView)findViewById(R.id.textErrorMessageNumber);

		Intent intent = getIntent();
		// Each extra is null if the sender did not put it, so the fields can be null here.
		if( intent != null ) {
			phoneNumber = intent.getStringExtra("phonenumber");
			full_name = intent.getStringExtra("full_name");
			email = intent.getStringExtra("email");
			password = intent.getStringExtra("password");
			dob = intent.getStringExtra("dob");
			id_card = intent.getStringExtra("id_card");
			gender = intent.getStringExtra("gender");
			zip_code = intent.getStringExtra("zip_code");
			method = intent.getStringExtra("method");
			tebakHarga = intent.getStringExtra("tebakHarga");
			inputNumber.setText(phoneNumber);
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This counts the typed characters before formatting. Eight digits such as
				// 81234567 are rejected, while nine such as 812345678 pass.
				if(inputNumber.getText().length() < 9) {
					inputNumber.setError("Masukkan no HP anda dengan benar!");
				} else {
					// Replaces the number taken from the Intent with the E.164 form, so the server
					// check and the verification use the same value.
					phoneNumber = getE164Number();
					// The number panel stays visible and any earlier "number already used" error
					// is hidden while the check runs. The code panel appears only if the check
					// passes.
					linearVerificationCode.setVisibility(View.GONE);
					linearVerificationNumber.setVisibility(View.VISIBLE);
					textErrorMessage.setVisibility(View.INVISIBLE);
					// The check runs in the background, and its onPostExecute decides whether
					// verification starts.
					new CheckEmailPhoneCode().execute();
				}
			}
		});

	}
	/**
	 * Starts an SMS verification when method equals "sms" (ignoring case) and a flash-call
	 * verification for any other value. In SMS mode the READ_SMS permission is checked first
	 * unless suppressPermissionCheck is true. If the permission is denied, a request is shown and
	 * the flow comes back through onRequestPermissionsResult, which calls this method again with
	 * the check suppressed.
	 */
	void createVerification(String number, String method, boolean suppressPermissionCheck) {
		Log.e("Helloo Varify", number + ":" + method);
		Config config = SinchVerification.config().applicationKey(APPLICATION_KEY).context(getApplicationContext()).build();
		VerificationListener listener = new MyVerificationListener();
		if (method.equalsIgnoreCase("sms")) {
			if (!suppressPermissionCheck &&
					ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED ) {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.READ_SMS}, 0);
				// Progress is hidden while the permission prompt is up, because no verification
				// exists yet.
				hideProgressBar();
			} else {
				mVerification = SinchVerification.createSmsVerification(config, number, listener);
				// initiate reports its outcome through the MyVerificationListener callbacks.
				mVerification.initiate();
			}
		} else {
			((TextView) findViewById(R.id.textView)).setText(R.string.flashcalling);
			mVerification = SinchVerification.createFlashCallVerification(config, number, listener);
			mVerification.initiate();
		}

		// The resend link returns to the number panel and clears the typed code. Pressing confirm
		// again then repeats the server check and starts a new verification.
		TextView retry_text = (TextView)findViewById(R.id.retry_text);
		SpannableString content = new SpannableString("Kirim Ulang");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		retry_text.setText(content);

		retry_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linearVerificationCode.setVisibility(View.GONE);
				linearVerificationNumber.setVisibility(View.VISIBLE);
				((EditText) findViewById(R.id.inputCode)).setText("");
			}
		});
	}

	/**
	 * Verification is started afterwards whatever the user answered, with the permission check
	 * suppressed. A refusal therefore does not block verification; it only re-shows the code input
	 * for manual entry.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// request was not granted
		if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			// explain why the permission is needed
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
				Toast.makeText(this, "This application needs permission to read your SMS to automatically verify your phone, you may disable the " +
						"permission once you have been verified.", Toast.LENGTH_LONG).show();
			}
			enableInputField(true);
		}

		initiateVerificationAndSuppressPermissionCheck();
	}

	void initiateVerification() {
		initiateVerification(false);
	}

	void initiateVerificationAndSuppressPermissionCheck() {
		initiateVerification(true);
	}

	/**
	 * The method checks the launching Intent, but the number and method it passes come from the
	 * fields set in onCreate and by the confirm button.
	 */
	void initiateVerification(boolean suppressPermissionCheck) {

		Intent intent = getIntent();
		if (intent != null) {
			createVerification(phoneNumber, method, suppressPermissionCheck);

		}
	}

	/**
	 * Formats the typed digits using the country found in onCreate.
	 */
	private String getE164Number() {
		return PhoneNumberUtils.formatNumberToE164(inputNumber.getText().toString(), mCountryIso); }

	/**
	 * Bound from the layout. Sends the typed code to the running verification, shows progress and
	 * hides the input; onVerificationFailed shows the input again. Empty codes, and clicks before
	 * any verification exists, do nothing.
	 */
	public void onSubmitClicked(View view) {
		String code = ((EditText) findViewById(R.id.inputCode)).getText().toString();

		if (!code.isEmpty() && mVerification != null) {
			mVerification.verify(code);
			showProgress();
			enableInputField(false);
		}
	}

	/**
	 * Shows or hides the container holding the code field. Showing it also moves focus to the code
	 * field.
	 */
	void enableInputField(boolean enabled) {

		View inputField = findViewById(R.id.inputContainer);
		if (enabled) {
			inputField.setVisibility(View.VISIBLE);
			EditText codeInput = (EditText) findViewById(R.id.inputCode);
			codeInput.requestFocus();
		} else {
			inputField.setVisibility(View.GONE);
		}
	}

	void hideProgressBarAndShowMessage(int message) {
		hideProgressBar();
	}

	/**
	 * Error dialog for a rejected code, built on the shared custom_dialog layout. Its resend link
	 * returns to the number panel, clears the code and closes the dialog. Its button only closes
	 * the dialog.
	 */
	void showNotCompleted() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
		title_text.setText("Kode Salah");
		title_text.setTextColor(Color.parseColor("#d41e27"));

		LinearLayout textViewHighperLinear = (LinearLayout) dialog.findViewById(R.id.textViewHighper);
		textViewHighperLinear.setVisibility(View.VISIBLE);


		TextView msg_text = (TextView) dialog.findViewById(R.id.msg_text);
		msg_text.setText("Maaf kode yang Anda masukkan tidak sesuai. Mohon cek kembali kode verifikasi di SMS Anda.");

		TextView retry_text = (TextView)dialog.findViewById(R.id.retry_text);
		SpannableString content = new SpannableString("Kirim Ulang");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		retry_text.setText(content);
		retry_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linearVerificationCode.setVisibility(View.GONE);
				linearVerificationNumber.setVisibility(View.VISIBLE);
				((EditText) findViewById(R.id.inputCode)).setText("");
				dialog.dismiss();
			}
		});

		dialog.show();

		Button okButton = (Button) dialog.findViewById(R.id.verify_btn);
		// if decline button is clicked, close the custom dialog
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close dialog
				dialog.dismiss();
			}
		});
	}

	void hideProgressBar() {
		((ProgressBar) findViewById(R.id.progressIndicator)).setVisibility(View.INVISIBLE);
	}

	void showProgress() {
		((ProgressBar) findViewById(R.id.progressIndicator)).setVisibility(View.VISIBLE);
	}

	/**
	 * Success dialog used when a tebakHarga value came with the Intent. It cannot be cancelled, so
	 * its button is the only way out; that button passes tebakHarga to TebakHargaService with
	 * false and then closes the dialog.
	 */
	void showCompleted() {
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
		title_text.setText("Selamat!");

		LinearLayout textViewHighperLinear = (LinearLayout) dialog.findViewById(R.id.textViewHighper);
		// The row holding the resend link is hidden, so the link text set below is not shown.
		textViewHighperLinear.setVisibility(View.GONE);

		TextView retry_text = (TextView)dialog.findViewById(R.id.retry_text);
		SpannableString content = new SpannableString("Kirim Ulang");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		retry_text.setText(content);

		TextView msg_text = (TextView) dialog.findViewById(R.id.msg_text);
		msg_text.setText("No. handphone Anda telah berhasil driverifikasi melalui sms.\nNantikan promo seru selanjutnya hanya di My Vellaren App.");

		dialog.show();

		Button okButton = (Button) dialog.findViewById(R.id.verify_btn);
		// start the price-guess flow and close the custom dialog
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TebakHargaService(VerificationActivity.this,tebakHarga,false);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Final dialog for a plain sign-up. Its button logs in with the email and password from the
	 * Intent, stores the returned profile, then goes on to TebakHargaService or the main screen.
	 */
	void showFullCompleted() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView title_text = (TextView) dialog.findViewById(R.id.title_text);
		title_text.setText("Selamat Datang!");

		TextView msg_text = (TextView) dialog.findViewById(R.id.msg_text);
		msg_text.setText(" Verifikasi berhasil.\n Anda telah terdaftar di My Vellaren.");


		LinearLayout textViewHighperLinear = (LinearLayout) dialog.findViewById(R.id.textViewHighper);
		textViewHighperLinear.setVisibility(View.GONE);

		TextView retry_text = (TextView)dialog.findViewById(R.id.retry_text);
		// The resend link is hidden because the number is already verified.
		retry_text.setVisibility(View.GONE);
		SpannableString content = new SpannableString("Kirim Ulang");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		retry_text.setText(content);

		dialog.show();

		Button verify_btn = (Button) dialog.findViewById(R.id.verify_btn);
		// log the new user in, then go to the main screen
		verify_btn.setText("Ke Halaman Utama");
		verify_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A progress dialog that cannot be cancelled covers the screen while the login
				// runs.
				final ProgressDialogUtil pDialog = new ProgressDialogUtil(VerificationActivity.this, 0);
				pDialog.show();
				pDialog.setCancelable(false);
				// LoginTask receives the email and password as its execute arguments and hands its
				// result to onFinish.
				new LoginTask(new UserService(VerificationActivity.this), new OnFinishTask<LoginObj>() {
					@Override
					public void onFinish(LoginObj data) {
						pDialog.dismiss();
						if(data.isSuccess()) {
							SettingUtil util = SettingUtil.getInstance(VerificationActivity.this);
							util.setProperty("full_name", data.getResult().getFullName());
							util.setProperty("email", data.getResult().getEmail());
							util.setProperty("token", data.getResult().getToken());
							util.setProperty("dob", data.getResult().getDob());
							util.setProperty("id_card", data.getResult().getIdCard());
							util.setProperty("phone_no", data.getResult().getPhoneNo());

							try {
								// updateSettings writes out the properties set above. A write
								// failure is only printed, and the flow continues anyway.
								util.updateSettings();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// Here tebakHarga goes to TebakHargaService with true, whereas
							// showCompleted passes false.
							if(tebakHarga!=null) {
								new TebakHargaService(VerificationActivity.this,tebakHarga,true);
							} else {
								Intent i = new Intent(VerificationActivity.this,MainActivity.class);
								i.putExtra("flag", 1);
								// NEW_TASK together with CLEAR_TASK empties the back stack, so
								// Back cannot return to the sign-up screens.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
							}
						} else {
							Toast.makeText(VerificationActivity.this, data.getAppendError(), Toast.LENGTH_SHORT).show();
						}
					}
				}).execute(email,password);
				// The dialog closes as soon as the login starts. The callback still uses the
				// activity for toasts and navigation.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the server whether the number and email pair is free. onPreExecute builds the request,
	 * doInBackground calls checkPhoneNumber, and onPostExecute either shows an error or starts
	 * verification. A non-null result string means the request failed; null means response_param
	 * holds the reply.
	 */
	public class CheckEmailPhoneCode extends AsyncTask<String, String, String> {
		ProgressDialogUtil pDialog;
		CommonModel param = new CommonModel();
		CommonModel response_param = new CommonModel();
		@Override
		protected String doInBackground(String... strings) {
			try {
				UserService service = new UserService(VerificationActivity.this);
				response_param = service.checkPhoneNumber(param);

			} catch (UnknownHostException | HttpHostConnectException ex) {
				// Both kinds of connection failure produce the same message; any other exception
				// returns its own message.
				return "No internet connection.";
			} catch (Exception ex) {
				return ex.getMessage();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialogUtil(VerificationActivity.this, 0);
			pDialog.show();
			// These values are read on the UI thread, so they match the E.164 number the confirm
			// button has just stored.
			param.setProperty("email", email);
			param.setProperty("phone_no", phoneNumber);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// A failed request returns its error, which is toasted.
			if (s != null) {
				Toast.makeText(VerificationActivity.this, s, Toast.LENGTH_SHORT).show();
				return;
			}

			// A status of 1 means the number is free, so the code panel appears and verification
			// starts. Any other value shows the "number already used" error on the number panel.
			int status = (int) response_param.getObject("status");
			if (status == 1) {
				linearVerificationCode.setVisibility(View.VISIBLE);
				linearVerificationNumber.setVisibility(View.GONE);
				showProgress();
				initiateVerification();
			}	else {
				textErrorMessage.setText("* No Handphone sudah digunakan");
				textErrorMessage.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Registers the account once the number is verified. isError and msg carry any failure from
	 * doInBackground to onPostExecute. On error the activity finishes. Otherwise a status_code of
	 * 1 opens showCompleted when tebakHarga is set or showFullCompleted when it is not, and any
	 * other code toasts the server's errors property.
	 */
	private class postDataRegister extends AsyncTask<String, String, String> {

		ProgressDialogUtil pDialog = null;
		private boolean isError = false;
		CommonModel param = new CommonModel();
		private CommonModel returnModel = new CommonModel();

		protected String doInBackground(String... datas) {
			String msg = null;
			try {
				UserService userService = new UserService(VerificationActivity.this);
				returnModel = userService.register(param);

			} catch (UnknownHostException uhe) {
				isError = true;
				msg = "No internet connection.";
			} catch (HttpHostConnectException hhce) {
				isError = true;
				msg = "No internet connection.";
			} catch (Exception ex) {
				isError = true;
				msg = ex.getMessage();
			}

			return msg;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// The request holds every sign-up field plus the verified E.164 number.
			param.setProperty("full_name", full_name);
			param.setProperty("email", email);
			param.setProperty("password", password);
			param.setProperty("phone_no", phoneNumber);
			param.setProperty("dob", dob);
			param.setProperty("id_card", id_card);
			param.setProperty("gender", gender);
			param.setProperty("zip_code", zip_code);

			pDialog = new ProgressDialogUtil(VerificationActivity.this, 0);
			pDialog.show();
			pDialog.setCancelable(true);
		}

		protected void onPostExecute(String msg) {

			pDialog.dismiss();
			hideProgressBarAndShowMessage(R.string.verified);


			if(isError)
			{
				Toast.makeText(VerificationActivity.this, "Register Error " + msg, Toast.LENGTH_SHORT).show();
				// A registration error closes this activity rather than offering a retry.
				finish();
			}
			else
			{
				// equals(1) compares against a boxed Integer, so it matches only when the stored
				// object is an Integer equal to 1, not a Long or a String.
				if (returnModel.getObject("status_code").equals(1)) {
					try {
						if(tebakHarga!=null) {
							showCompleted();
						} else {
							showFullCompleted();
						}

					} catch (Exception e) {

					}
				} else {
					Toast.makeText(VerificationActivity.this, returnModel.getProperty("errors"), Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(msg);
		}
	}

	/**
	 * Receives the verification callbacks. Initiation shows progress, and initiation failure hides
	 * it. Success starts registration, and a failed check shows the code input again.
	 */
	class MyVerificationListener implements VerificationListener {

		@Override
		public void onInitiated() {
			Log.d(TAG, "Initialized!");
			showProgress();
		}

		@Override
		public void onInitiationFailed(Exception e) {
			Log.e(TAG, "Verification initialization failed: " + e.getMessage());
			hideProgressBarAndShowMessage(R.string.failed);
		}

		@Override
		public void onVerified() {
			Log.d(TAG, "Verified!");
			// postDataRegister is started only from this callback, so registration waits until the
			// number is verified.
			new postDataRegister().execute();
		}

		@Override
		public void onVerificationFailed(Exception e) {
			Log.e(TAG, "Verification failed: " + e.getMessage());

			// A CodeInterceptionException only hides progress, with no dialog. Any other failure
			// also opens the wrong-code dialog. In both cases the code input is shown again so the
			// code can be typed by hand.
			if(e instanceof CodeInterceptionException) {
				hideProgressBar();
			} else {
				hideProgressBarAndShowMessage(R.string.failed);
				showNotCompleted();
			}
			enableInputField(true);
		}
	}
}
