/*
 * Runs the content sync screen. onCreate builds the progress view and calls startSync, which may
 * create a license checker and runs SyncStarter on a new thread whose replies come back through
 * handlers. sync() hands a fetched profile to handleSyncResponse, which starts SyncService, sets
 * "syncing" to "true" in AppSettings and starts the sync view, while allow() opens the login
 * dialog. The "syncing" setting is shared state: onPause posts a progress notification only while
 * it is "true", and cancelSync removes it. Errors are shown through onCreateDialog.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.adapter.CategoryAdapter;
import com.quanetix.android.ubca.license.LicenseChecker;
import com.quanetix.android.ubca.license.LicenseErrorCode;
import com.quanetix.android.ubca.sync.ProfileFetcher;
import com.quanetix.android.ubca.sync.ProgressReporter;
import com.quanetix.android.ubca.sync.SyncService;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;
import com.quanetix.android.ubca.view.CustomerKeyDialog;
import com.quanetix.android.ubca.view.LoginView;
import com.quanetix.android.ubca.view.SyncRegisterView;
import com.quanetix.android.ubca.view.SyncView;

/**
 * This is an activity that kicks off the sync process on top of
 * the {@link SyncService}.
 */
public class SyncActivity extends UBActivity
{
	/**
	 * Wraps the phase text, progress bar and cancel button; its sync is stopped by cancelSync and
	 * onDestroy.
	 */
	SyncView syncView;
	/**
	 * True only from an onPause made while a sync is running until the next onResume;
	 * onActivityResult does not restart the sync while it is set.
	 */
	boolean paused = false;
	/**
	 * Created at most once, by startSync, and only when the license type in the flags string is
	 * "lvl"; handleSyncResponse sends the registration check only when it is non-null.
	 */
	LicenseChecker licenseChecker = null;
	/**
	 * When non-null it is put in front of the checker's code with a "^" in the registration check;
	 * when null it adds nothing.
	 */
	String userCode = null;
	/**
	 * The inflated sync_view_rl root; its sync_cancel_b button is relabelled by startSync and
	 * showUpdateButton.
	 */
	RelativeLayout contentLayout;
	
	/**
	 * Set in onCreate when the launching intent carries the matching extra, whatever the extra's
	 * value.
	 */
	boolean previewSyncing = false;
	/**
	 * Also picks the sign_in label over login for LoginView in showLoginDialog.
	 */
	boolean iapLoginSyncing = false;  // In-App Purchase Login

	/**
	 * The allowed, retry and denied tasks handed to LicenseChecker, each bound to this activity.
	 */
	private Runnable licenseAllowedTask = new SyncActivityRunner(this);
	private Runnable licenseRetryTask = new SyncMcheckErrorRunnable(this);
	private Runnable licenseDeniedTask = new SyncMcheckFailureRunnable(this);
	
	// A License Alert Dialog
	private Dialog createLicenseDialog( Activity act, boolean isError,
			int iteration, LicenseChecker mcheck,
			DialogInterface.OnClickListener listener )
	{
		// Builds the dialog without showing it; cancelling it runs SyncCancelListener.
		AlertDialog.Builder builder =
			new AlertDialog.Builder( act );
		
		builder.setTitle( R.string.notice );
		builder.setOnCancelListener( new SyncCancelListener( this ) );
		
		if( isError )
		{
			// With isError true, mcheck must be non-null because its errorCode is read. Iteration
			// 1 picks app_valid_msg_1 and any other value app_valid_msg_3, and a non-null code
			// named X turns the message into the text followed by ": X".
			LicenseErrorCode errorCode = mcheck.errorCode;
			int msg = iteration == 1 ? R.string.app_valid_msg_1 : R.string.app_valid_msg_3;
			String errorLabel = "";
			if( errorCode != null ) errorLabel = ": " + errorCode.name();
			String ms = act.getString( msg );
			ms += errorLabel;
			builder.setMessage( ms );
			builder.setNeutralButton
				(
					act.getString( R.string.try_again ),
					listener
				);
		}
		else
		{
			// The denial branch reads neither mcheck nor listener; its button uses
			// SyncDialogOkListener instead.
			builder.setMessage( R.string.app_valid_msg_2 );
			builder.setNeutralButton
			(
				"Android Market",
				new SyncDialogOkListener( this, act )
			);
		}
		
		Dialog unboundDialog = builder.create();
		return unboundDialog;
	}
	
	// Turn the cancel button into an update button
	static void showUpdateButton( SyncActivity activity )
	{
		// The cancel button is reused in place; startSync turns it back into "Cancel" with no
		// listener.
		Button updateButton = (Button)activity.contentLayout.findViewById( R.id.sync_cancel_b );
		updateButton.setText( "Update" );
		updateButton.setOnClickListener( new SyncRetryViewListener( activity ) );
		// With zero web categories the no-content page is shown in place of the sync page.
		if( new CategoryAdapter( activity ).getWebCategoryCount() == 0 )
		{
			activity.syncView.showNoContentPage( activity );
		}
		else
		{
			activity.syncView.showSyncPage( activity );
		}
	}
	
	static void handleSyncResponse( SyncActivity activity, ProfileFetcher response )
	{
		// The sync page is shown before the profile is checked, whatever the response holds.
		activity.syncView.showSyncPage( activity );
		String customerKey = response.getProfileId();
		// A null profile id skips the whole sync start; the redirect URL below is checked either
		// way.
		if( customerKey != null )
		{
			AppSettings settings = AppSettings.getInstance( activity );
			if( activity.licenseChecker != null )
			{
				// Report the license check for this customer
				LicenseChecker checker = activity.licenseChecker;
				String inventoryId = settings.getProperty( "inventory_id" );
				String code = activity.userCode;
				// The check goes out only with a license checker and a key of two or more
				// characters. Example: userCode "ab" and checker code "xy" give gcode "ab^xy", and
				// a null userCode gives "xy".
				if( customerKey.length() > 1 )
				{
					HttpUtil.readUrl
					(
						(ProgressReporter)null,
						"https://sync.example/register/gusercheck?ckey=" + customerKey +
						"&inv=" + inventoryId +
						"&gcode=" + ( code == null ? "" : code + "^" ) + checker.getCode()
					);
				}
			}
			// Saving "syncing" as "true" is what lets onPause post the progress notification while
			// this sync runs; SyncResultHandler receives both the response and the key.
			activity.startService( new Intent( activity, SyncService.class ) );
			settings.setProperty( "syncing", "true" );
			settings.save( activity );
			activity.syncView.startSync
			(
				activity,
				response,
				settings.getBaseUrl( activity ),
				new Handler( new SyncResultHandler( activity, response, customerKey ) )
			);
		}
		// Independent of the key: a non-null redirect URL is loaded as a remote page, so one
		// response can both start a sync and load a page.
		String message = response.getRedirectUrl();
		if( message != null )
		{
			activity.syncView.loadRemotePage( activity, message );
		}
	}
	
	// Show the login dialog that fits the configured login method
	static void showLoginDialog( SyncActivity activity )
	{
		Dialog dialog = new Dialog( activity );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.setCanceledOnTouchOutside( true );
		dialog.setOnCancelListener( new SyncDismissCancelListener( activity ) );
		Handler loginHandler = new Handler( new SyncCompleteHandler( activity, dialog ) );
		AppSettings settings = AppSettings.getInstance( activity );
		// The default is the first '|'-separated field of R.string.flags, used when AppSettings
		// has no login_method; startSync reads the second field as the license type.
		String defaultMethod = activity.getString( R.string.flags ).split( "\\|" )[0];
		String loginMethod = settings.getProperty( "login_method", defaultMethod );
		
		boolean tallDialog = false;
		// "reg" and "rego" give the registration view, tall only on tablets; "pre" and "up" give
		// LoginView; any other value gives CustomerKeyDialog. All three share loginHandler, whose
		// SyncCompleteHandler holds this dialog.
		if( loginMethod.equals( "reg" ) || loginMethod.equals( "rego" ) )
		{
			SyncRegisterView registerView =
				new SyncRegisterView( activity, settings.getBaseUrl( activity ), loginHandler );
			tallDialog = activity.isTabletFlag();
			dialog.setContentView( registerView );
		}
		else if( loginMethod.equals( "pre" ) || loginMethod.equals( "up" ) )
		{
			dialog.setContentView
			(
				new LoginView
				(
					activity,
					settings.getBaseUrl( activity ),
					loginHandler,
					new Handler( new SyncPurchaseHandler( activity ) ),
					activity.iapLoginSyncing,
					activity.iapLoginSyncing ?
						activity.getString( R.string.sign_in ) :
						activity.getString( R.string.login )
				)
			);
		}
		else
		{
			dialog.setContentView
			(
				new CustomerKeyDialog( activity, settings.getBaseUrl( activity ), loginHandler )
			);
		}
		dialog.show();
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		// Width is the smaller of 2.5 inches in pixels and the screen width less 50, e.g. 240 dpi
		// on a 480-pixel-wide screen gives min(600, 430) = 430.
		params.width = Math.min( (int)( 2.5 * metrics.densityDpi ), metrics.widthPixels - 50 );
		if( tallDialog )
		{
			// Example: 240 dpi on an 800-pixel-high screen gives min(720, 760) = 720; dialogs that
			// are not tall keep their default height.
			params.height = Math.min( metrics.densityDpi * 3, metrics.heightPixels - 40 );
		}
		params.gravity = 17;
		params.dimAmount = 0.5f;
		params.flags = 2050;
		dialog.getWindow().setAttributes( params );
		dialog.getWindow().setSoftInputMode( 5 );
	}
	
	// Start the sync for a fetched profile
	final void sync( ProfileFetcher response )
	{
		handleSyncResponse( this, response );
	}
	
	// No activation key yet: ask for one
	final void allow()
	{
		showLoginDialog( this );
	}
	
	// Stop a running sync, clear the syncing flag and leave
	final void cancelSync()
	{
		syncView.stopSync( this );
		AppSettings settings = AppSettings.getInstance( this );
		// Removing the key rather than writing "false" makes onPause fall back to its "false"
		// default, so no notification is posted.
		settings.remove( "syncing" );
		settings.save( this );
		finish();
	}
	
	final void startSync()
	{
		Handler syncHandler = new Handler( new SyncMessageHandler( this ) );
		// Undoes showUpdateButton, which may have made this an "Update" button with a retry
		// listener.
		Button cancelButton = (Button)contentLayout.findViewById( R.id.sync_cancel_b );
		cancelButton.setText( "Cancel" );
		cancelButton.setOnClickListener( null );
		
		// Start mcheck license checker
		String licType = getString(R.string.flags).split("\\|")[1];
		// A checker once created is kept, so later calls reuse it.
		if( licenseChecker == null && licType.equals("lvl") )
			licenseChecker =
				new LicenseChecker( this, licenseAllowedTask,
						licenseRetryTask, licenseDeniedTask );
		
		// Each call starts a new thread; SyncStarter reports back through syncHandler, which is
		// bound to the looper of the thread calling startSync.
		Thread syncThr = new Thread( new SyncStarter( this, syncHandler ) );
		syncThr.start();
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Android calls this before onResume, so paused still holds the value from the last
		// onPause, and a sync that was running at that pause is not started again.
		if( !paused ) startSync();
		
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		// Turn off window title
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		// Read the sync mode flags from the launching intent
		Bundle bundle = this.getIntent().getExtras();
		if ( bundle != null )
		{
			previewSyncing = bundle.get( ExtraKey.preview_syncing.name()) != null;
			iapLoginSyncing = bundle.get( ExtraKey.iap_login_syncing.name()) != null;
		}

		final LayoutInflater inflater = getLayoutInflater();
		contentLayout =
			(RelativeLayout)inflater.
			inflate( R.layout.sync_view_rl, null );
		setContentView( contentLayout );
		syncView = new SyncView
		(
			(TextView)contentLayout.findViewById( R.id.sync_phase_text_view ),
			(ProgressBar)contentLayout.findViewById( R.id.sync_prog_bar ),
			(Button)contentLayout.findViewById( R.id.sync_cancel_b ),
			new Handler( new SyncRestartHandler( this ) )
		);
		
		// With no web categories, tell the caller to exit the app
		CategoryAdapter catAdapt = new CategoryAdapter( this );

		// Only the result is set here; the sync still starts, and the caller receives the exit
		// request when this activity finishes.
		if( catAdapt.getWebCategoryCount() == 0 )
		{
			Intent intent = new Intent();
			intent.putExtra( ExtraKey.exit_app.name(),
					ExtraKey.exit_app.name() );
			this.setResult( RESULT_FIRST_USER, intent );
		}
		
		// Start the sync process
		startSync();
	}
	
	
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog unboundDialog = null;
		
		// id must be a DialogId ordinal; a value out of range throws
		// ArrayIndexOutOfBoundsException.
		DialogId dialogId = DialogId.values()[id]; 
		DialogInterface.OnCancelListener cancelListener =
			new SyncBackCancelListener( this );
		DialogInterface.OnClickListener finishListener =
			new SyncFinishClickListener( this );
		DialogInterface.OnClickListener retryListener = 
			new SyncRetryClickListener( this );

		switch( dialogId )
		{
			case atmp_error:
				AlertDialog.Builder builder =
					new AlertDialog.Builder( this );
				builder.setMessage( R.string.app_valid_msg_atmp );
				builder.setNeutralButton( "OK", finishListener );
				builder.setOnCancelListener( cancelListener );
				unboundDialog = builder.create();
				break;
	
			case mcheck_error_1:
				// The two error cases differ only in the iteration, which picks the first or the
				// later retry message.
				unboundDialog =
					createLicenseDialog
					(
						this,
						true,
						1,
						licenseChecker,
						retryListener
					);
				break;
			case mcheck_error_2:
				unboundDialog =
					createLicenseDialog
					(
						this,
						true,
						2,
						licenseChecker,
						retryListener
					);
				break;
			case mcheck_failed:
				// No checker is passed because the denial branch of createLicenseDialog does not
				// read one.
				unboundDialog =
					createLicenseDialog
					(
						this,
						false,
						0,
						null,
						retryListener
					);
				break;
				
			case no_connection:
				unboundDialog =
					buildNoConnectionDialog( this,
							new Handler( new SyncAbortHandler(this) ), false );
				break;
			
			case memory_ran_out:
				AlertDialog.Builder builderOutOfMem =
					new AlertDialog.Builder( this );
				builderOutOfMem.setMessage( R.string.sync_out_of_mem_msg );
				builderOutOfMem.setNeutralButton( "OK", finishListener );
				builderOutOfMem.setOnCancelListener( cancelListener );
				unboundDialog = builderOutOfMem.create();
				break;

			default:
				// Ids this switch does not handle are built by UBActivity.
				unboundDialog = super.onCreateDialog( id );
		}
		
		return( unboundDialog );
	}
	
    @Override
    public void onDestroy() {
		syncView.stopSync( this );
		super.onDestroy();
    }

    @Override
    public void onPause()
    {
		String syncing = AppSettings.getInstance( this ).getProperty
		(
			"syncing",
			"false"
		);
		// Only while "syncing" is "true" are paused set and the notification posted; otherwise
		// pausing changes nothing here.
		if( syncing.equals( "true" ) )
		{
			paused = true;
			NotificationManager manager =
				(NotificationManager)getSystemService( NOTIFICATION_SERVICE );
			Notification notify = new Notification
			( 
				R.drawable.img_notification_sync,
				getString( R.string.app_name ) + " update",
				System.currentTimeMillis()
			);

			PendingIntent pending = PendingIntent.getActivity
			( 
				SyncActivity.this, 0, 
				new Intent( SyncActivity.this, SyncService.class ), 
		        PendingIntent.FLAG_IMMUTABLE 
			);

			notify.setLatestEventInfo
			( 
				SyncActivity.this, 
		        getString( R.string.app_name ) + " " + getString( R.string.update ), 
		        getString( R.string.updating_your_subscriptions ), 
		        pending);
			
			Intent main = new Intent( SyncActivity.this, MainActivity.class );
			main.setAction( ExtraKey.sync_notification.name() );
			// This replaces the content intent set by setLatestEventInfo, so tapping the
			// notification opens MainActivity with the sync_notification action.
			notify.contentIntent =
				PendingIntent.getActivity
				(
					SyncActivity.this,
						0,
						main,
						Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE
				);
			// The same id is cancelled in onResume.
			manager.notify( 12, notify );
		}
    	super.onPause();
    }
    
    @Override
    public void onResume()
    {
		NotificationManager
			manager = (NotificationManager)this.getSystemService( NOTIFICATION_SERVICE );
		// Cancels the notification from onPause whether or not one was posted, then clears paused.
		manager.cancel( 12 );
		paused = false;
        super.onResume();
    }
}
