/*
 * Lists saved commodities for the class code passed in the intent. initApplication replaces
 * MainContainer's shared unsent list, fills it from the database when the code is present, and
 * only then builds a banner header and the list view. The list view gets a new ArrayAdapterUnsent
 * stored in MainContainer, and onDestroy detaches it from the view.
 */
package com.valletia.ramzanbazar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valletia.ramzanbazar.helper.ArrayAdapterUnsent;
import com.valletia.ramzanbazar.helper.Constants;
import com.valletia.ramzanbazar.helper.MainContainer;

import java.util.ArrayList;

public class ActivityUnsent extends Activity 
{
	private int screenWidth = 0;
	private int screenHeight = 0;
	private ListView listView = null;
	
	
	/*ON RESUME*/	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Makes this screen the shared activity and context again when it returns to the
		// foreground.
		MainContainer.activity = this;
		MainContainer.context = this;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the list's rows and adapter so the shared adapter no longer points at this
		// screen's views.
		listView.removeAllViewsInLayout(); 
		listView.setAdapter( null );
	}
	
	
	/*DESTROYING ACTIVTY ON BACK BUTTON*/
	@Override
	public void onBackPressed()
	{
		finish();
	}
	

	/*ON CREATE*/
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_unsent );

		initApplication();
	}
	
	
	
	
	/*INITIALIZING VARIABLES AND CONTAINERS*/
	private void initApplication()
	{
		/*GETTING SCREEN SIZES*/
		screenWidth = MainContainer.screenWidth;
		// Copied from the shared values, which the home page reads from the display.
		screenHeight = MainContainer.screenHeight;
				
		
		/*CLEARING PREVIOUS UNSENT LIST*/
		if( MainContainer.arrayListUnsent != null )
		{
			// The old list is emptied before a new one replaces it, so anything still holding the
			// previous list sees it empty.
			MainContainer.arrayListUnsent.clear();
		}

		/*INITIALIZING CLASS VARIABLES*/
		MainContainer.arrayListUnsent = new ArrayList<>();
		
		// Retrieve data to be set, if any
		Bundle bundle      = getIntent().getExtras();
		if( bundle != null ) 
		{
			String classCode = bundle.getString(Constants.IC_CLASS_CODE);
			// Without a class code the list stays empty and the screen shows no rows.
			if( classCode != null )
			{
				MainContainer.arrayListUnsent = MainContainer.Database.selectAllSavedCommodities(classCode);
			}
		}

		generateHeader();
		generateBody();
	}
	
	

	/*HEADER*/
	private void generateHeader()
	{
		LinearLayout headerLayout = (LinearLayout)findViewById( R.id.header );
		
		/*DECLARING*/
		Button leftHeader = new Button( getApplicationContext() );
		
		/*SETTING PROPERTIES*/
		LinearLayout.LayoutParams leftHeaderParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,(int)(screenWidth * 0.18) );
		leftHeader.setLayoutParams( leftHeaderParams );
		leftHeader.setBackgroundDrawable( getResources().getDrawable( R.drawable.header_big ) );
		
		
		/*ADDING VIEW TO HEADER*/
		headerLayout.addView( leftHeader );
	}
	
	
	
	
	/*BODY*/
	private void generateBody()
	{
		// Declaring
		listView = (ListView)findViewById( R.id.listviewunsentlist );
		
		// Properties
		LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams( screenWidth * 1 , LinearLayout.LayoutParams.FILL_PARENT );
		paramsListView.setMargins(0, 0, 0, 0);
		// Top padding is 5% of the screen width, e.g. 24 pixels on a 480-pixel-wide screen.
		listView.setPadding(0, (int)(screenWidth * 0.05), 0, 0);
		listView.setLayoutParams(paramsListView);
		// A transparent cache color hint keeps the list from painting a solid background while it
		// scrolls.
		listView.setCacheColorHint(0);
		
		// Adding array adapter
		MainContainer.unsentArrayAdapter = new ArrayAdapterUnsent();
		// The adapter is created only after initApplication has filled the shared unsent list.
		listView.setAdapter( MainContainer.unsentArrayAdapter );
	}
		
	


	
}
