/*
 * Shows the app's main menu, or sends the user to the splash screen first when a sync is requested
 * or the local database is not yet initialized. onCreate calls initApplication, which stores this
 * activity, its context, a new DbAdapter and the screen size in MainContainer's static fields
 * before anything else reads them. If the menu is shown, generateHeader adds a banner and a
 * refresh button that starts an AsyncTaskRefresh, and generateBody sizes the four menu image
 * buttons from the stored screen width and wires them to their screens. Most menu buttons first
 * check the database and show showNoDataErrorDialog when it is not initialized.
 */
package com.valletia.ramzanbazar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valletia.ramzanbazar.database.DbAdapter;
import com.valletia.ramzanbazar.helper.AsyncTaskRefresh;
import com.valletia.ramzanbazar.helper.Constants;
import com.valletia.ramzanbazar.helper.MainContainer;

public class ActivityHomePage extends Activity
{
	
	/*IMAGE BUTTON*/
	private ImageButton imageButtonSubsidized = null;
	private ImageButton imageButtonUtilityStore = null;
	private ImageButton imageButtonNonSubsidized = null;
	private ImageButton imageButtonSellingQuantity = null;	



	/*DESTROYING ACTIVTY HOMEPAGE ON BACK BUTTON*/
	@Override
	public void onBackPressed()
	{
		// The base class finishes the activity, and finish() is called again to end it explicitly.
		super.onBackPressed();
		finish();
	}
	/*ON DESTROY*/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/*ON RESUME*/
	@Override
	protected void onResume()
	{
		super.onResume();
		// Points the shared activity and context back at this screen when the user returns from
		// another one, so shared helpers and the no-data dialog use the foreground activity.
		MainContainer.activity = this;
		MainContainer.context = this;	
	}
	
	
	
	/*ON CREATE*/
	@Override
	protected void onCreate( Bundle savedInstanceState )
    {
		super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_homepage );
     
        initApplication();
    }


	/*INITIALIZING VARIABLES AND CONTAINERS*/
	private void initApplication()
	{
		MainContainer.activity = this;
		MainContainer.context = this;	
		// MainContainer must be filled here before generateHeader and generateBody, which size
		// their views from screenWidth and screenHeight.
		MainContainer.Database = new DbAdapter( MainContainer.context );
		
		/*GETTING DEVICE SCREEN SIZES*/
		Display display = getWindowManager().getDefaultDisplay();
		MainContainer.screenWidth = display.getWidth();
		MainContainer.screenHeight = display.getHeight();
		
		/*GETTING SYNC INFORMATION*/
		Bundle bundle = getIntent().getExtras();
		if( bundle != null )
		{			
			String syncApp = bundle.getString(Constants.IC_SYNC_APP);					
			// The splash screen is shown unless the extra exactly equals the false value; a bundle
			// without this key gives null and so also goes to the splash screen.
			if( (syncApp == null) || (syncApp.equals(Constants.IV_SYNC_APP_FALSE) == false) )
			{
			    /*STARTING THE SPLASH SCREEN AND CLEARING THE PREVIOUS STACK*/
				Intent intent = new Intent( this , ScreenSplash.class );
			    // CLEAR_TOP removes activities above an existing splash instance instead of
			    // stacking another one, and finish() keeps this unbuilt menu off the back stack.
			    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );				    
				startActivity( intent );
				finish();
			}
			else
			{
				generateHeader();
				generateBody();
			}		
		}
		else
		{
			
			// With no extras at all, whether to sync is decided by the database's own initialized
			// flag.
			if( MainContainer.Database.isApplicationInitialized() == false )
			{
			    /*STARTING THE SPLASH SCREEN AND CLEARING THE PREVIOUS STACK*/
				Intent intent = new Intent( this , ScreenSplash.class );
			    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );				    
				startActivity( intent );
				finish();
			}
			else
			{
				generateHeader();
				generateBody();			
			}
		}
	}
	
	private void generateHeader()
	{
		LinearLayout headerLayout = (LinearLayout)findViewById( R.id.header );
		
		/*DECLARING*/
		ImageView header = new ImageView( getApplicationContext() );
		// The button is kept in MainContainer rather than a local variable, so it stays reachable
		// outside this method.
		MainContainer.buttonRefresh = new Button( getApplicationContext() );

		
		/*PROPERTIES*/
		LinearLayout.LayoutParams paramsSmallHeader = new LinearLayout.LayoutParams((int)(MainContainer.screenWidth * 0.82),(int)(MainContainer.screenWidth * 0.18));
		paramsSmallHeader.setMargins(0, 0, 0, 0);
		header.setLayoutParams(paramsSmallHeader);
		header.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_mid));
		
		
		LinearLayout.LayoutParams paramsButtonSync = new LinearLayout.LayoutParams((int)(MainContainer.screenWidth * 0.18),(int)(MainContainer.screenWidth * 0.18));
		paramsButtonSync.setMargins(0, 0, 0, 0);
		MainContainer.buttonRefresh.setLayoutParams(paramsButtonSync);
		
		StateListDrawable statesButtonSync = new StateListDrawable();
		// The pressed state is added before the empty state set, because a StateListDrawable uses
		// the first state that matches and an empty set matches every state.
		statesButtonSync.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.refreshoff));
		statesButtonSync.addState(new int[] { }, getResources().getDrawable(R.drawable.refresh));
		MainContainer.buttonRefresh.setBackgroundDrawable(statesButtonSync);

		
		
		/*ON CLICK LISTENER*/		
	    MainContainer.buttonRefresh.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick( View view ) 
			{
				AsyncTaskRefresh asyncTaskRefresh = new AsyncTaskRefresh( Constants.CC_HOMEPAGE );
				// The single null is cast to Void so it is passed as the task's varargs parameter
				// list.
				asyncTaskRefresh.execute((Void) null);
			}
		});
	    
	    
		/*ADDING VIEW TO SCREEN*/
		headerLayout.addView(header);
		headerLayout.addView(MainContainer.buttonRefresh);		
	}
	
	
	/*GENERATING INTERFACE*/
	private void generateBody()
	{
		/*DECLARING*/
		LinearLayout linearLayoutBody = (LinearLayout)findViewById( R.id.linearlayout_body );		
		imageButtonSubsidized = (ImageButton)findViewById( R.id.imagebutton_subsidized );
		imageButtonUtilityStore = (ImageButton)findViewById( R.id.imagebutton_utility_store );
		imageButtonNonSubsidized = (ImageButton)findViewById( R.id.imagebutton_non_subsidized );
		imageButtonSellingQuantity = (ImageButton)findViewById( R.id.imagebutton_selling_quantity );


		/*PROPERTIES*/
		linearLayoutBody.setPadding((int)(MainContainer.screenWidth * 0.04) ,(int)(MainContainer.screenHeight * 0.03),(int)(MainContainer.screenWidth * 0.04),(int)(MainContainer.screenHeight * 0.05));
		// Every menu button is 80% of the screen width and a quarter as tall, e.g. 384 by 96
		// pixels on a 480-pixel-wide screen, with side margins of 1% of the width and a top margin
		// of 2% of the height.
		LinearLayout.LayoutParams paramsImageButton = new LinearLayout.LayoutParams((int)(MainContainer.screenWidth * 0.8),(int)(MainContainer.screenWidth * 0.2));
		paramsImageButton.setMargins((int)(MainContainer.screenWidth * 0.01),(int)(MainContainer.screenHeight * 0.02),(int)(MainContainer.screenWidth * 0.01),(int)(MainContainer.screenHeight * 0.0));		
		imageButtonSubsidized.setLayoutParams(paramsImageButton);
		imageButtonUtilityStore.setLayoutParams(paramsImageButton);
		imageButtonNonSubsidized.setLayoutParams(paramsImageButton);
		imageButtonSellingQuantity.setLayoutParams(paramsImageButton);

		// The same drawable is passed for both states, so these buttons look the same when
		// pressed.
		setImageButton(imageButtonSubsidized , R.drawable.button_subsidized , R.drawable.button_subsidized );
		setImageButton(imageButtonUtilityStore , R.drawable.button_utility_store , R.drawable.button_utility_store);
		setImageButton(imageButtonNonSubsidized, R.drawable.button_non_subsidized , R.drawable.button_non_subsidized);
		setImageButton(imageButtonSellingQuantity, R.drawable.button_selling_quantity , R.drawable.button_selling_quantity );
		
		
		
		/*ON CLICK LISTENER*/
		imageButtonNonSubsidized.setVisibility( View.GONE );
		imageButtonSubsidized.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick( View view ) 
			{
				if( MainContainer.Database.isApplicationInitialized() == false )
				{
					showNoDataErrorDialog();
				}
				else
				{
					Intent intent = new Intent( ActivityHomePage.this , ActivitySubsidized.class );
				    startActivity(intent);
				}
			}
		});
		
		imageButtonUtilityStore.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick( View view ) 
			{
				// This button opens its screen without checking whether the database is
				// initialized.
				Intent intent = new Intent( ActivityHomePage.this , ActivityUtilityStore.class );
			    startActivity(intent);
			}
		});
		
		imageButtonNonSubsidized.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick( View view ) 
			{
				if( MainContainer.Database.isApplicationInitialized() == false )
				{
					showNoDataErrorDialog();
				}
				else
				{
					Intent intent = new Intent( ActivityHomePage.this , ActivityNonSubsidized.class );
				    startActivity(intent);
				}
			}
		});
		
		imageButtonSellingQuantity.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick( View view ) 
			{
				if( MainContainer.Database.isApplicationInitialized() == false )
				{
					showNoDataErrorDialog();					
				}
				else
				{
					Intent intent = new Intent( ActivityHomePage.this , ActivitySellingQuantity.class );
				    startActivity(intent);
				}
			}
		});

	}
	
	
	
	
	/**
	 * Builds a pressed/normal drawable from the two ids, then removes padding, stretches the image
	 * with FIT_XY and clears the background so only the drawable fills the button's layout size.
	 */
	private void setImageButton( ImageButton imageButton , int first , int second )
	{
       	StateListDrawable statesImageButton = new StateListDrawable();
       	statesImageButton.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(first));
       	statesImageButton.addState(new int[] {}, getResources().getDrawable(second));
		imageButton.setImageDrawable(statesImageButton);
		imageButton.setPadding(0,0,0,0);
		imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButton.setBackgroundColor(Color.TRANSPARENT);		
	}

	
	/*NO DATA ERROR DIALOG BOX*/
	void showNoDataErrorDialog()
	{		
		// The builder uses MainContainer.context, which onResume and initApplication set to this
		// activity, since a dialog needs an activity context.
		new AlertDialog.Builder( MainContainer.context )
	    	.setMessage("No Record Found Against Your District. Please Sync Your App Before Proceeding")
	    	.setPositiveButton("Okay",new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int which)
	    		{}
		    }).show();
	}

}
