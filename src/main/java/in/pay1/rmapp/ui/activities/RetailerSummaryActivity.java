/*
 * Shows retailer summaries for one date in two tabs, activated retailers first and visited
 * retailers second. The launching intent must carry a MyDate under "DATE" and a summary type. The
 * date is copied and handed to both fragments, and the type picks which tab opens first. Tab order
 * is fixed by the order of the addFragment calls, which the type switch depends on.
 */
package in.pay1.rmapp.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.ui.fragments.MyDate;
import in.pay1.rmapp.ui.fragments.RetailerActivationFragment;
import in.pay1.rmapp.ui.fragments.RetailerVisitedFragment;

import java.util.ArrayList;
import java.util.List;

public class RetailerSummaryActivity extends AppCompatActivity
{
	/**
	 * Extra key for the opening tab; its values are the two constants below.
	 */
	public static final String EXTRA_SUMMARY_TYPE = "summary_type";
	public static final String EXTRA_VALUE_SUMMARY_TYPE_ACTIVATED = "activated";
	public static final String EXTRA_VALUE_SUMMARY_TYPE_VISITED = "visited";
	private Adapter adapter;
	private String type;
	private MyDate date, disp;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_retailer_summary );
		
		Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		
		disp = getIntent().getParcelableExtra( "DATE" );
		// A fresh MyDate built from day, week, month and year is what the fragments receive, not
		// the parcel read from the intent.
		date = new MyDate( disp.day, disp.week, disp.month, disp.year );
		type = getIntent().getStringExtra( EXTRA_SUMMARY_TYPE );
		
		ViewPager viewPager = findViewById( R.id.retailerViewPager );
		SetupViewPager( viewPager );
		
		TabLayout tabLayout = findViewById( R.id.retailerTabs );
		tabLayout.setupWithViewPager( viewPager );
		
		// A switch on a String throws on null, so the summary type extra is required; an unknown
		// value leaves the pager on its default first tab.
		switch( type )
		{
			case EXTRA_VALUE_SUMMARY_TYPE_ACTIVATED:
				viewPager.setCurrentItem( 0 );
				break;
			case EXTRA_VALUE_SUMMARY_TYPE_VISITED:
				viewPager.setCurrentItem( 1 );
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected( item );
	}
	
	private void SetupViewPager( ViewPager viewPager )
	{
		adapter = new Adapter( getSupportFragmentManager() );
		
		// The same Bundle instance is set as arguments on both fragments, so both read the same
		// date under "DATE".
		Bundle bundle = new Bundle();
		bundle.putParcelable( "DATE", date );
		
		RetailerActivationFragment retailerActivationFragment = new RetailerActivationFragment();
		retailerActivationFragment.setArguments( bundle );
		adapter.addFragment( retailerActivationFragment, "ACTIVATED" );
		
		RetailerVisitedFragment retailerVisitedFragment = new RetailerVisitedFragment();
		retailerVisitedFragment.setArguments( bundle );
		adapter.addFragment( retailerVisitedFragment, "VISITED" );
		
		viewPager.setAdapter( adapter );
	}
	
	static class Adapter extends FragmentPagerAdapter
	{
		private final List<Fragment> mFragments = new ArrayList<>();
		private final List<String> mFragmentTitles = new ArrayList<>();
		
		public Adapter( FragmentManager fm )
		{
			super( fm );
		}
		
		@Override
		public Fragment getItem( int position )
		{
			return mFragments.get( position );
		}
		
		@Override
		public int getCount()
		{
			return mFragments.size();
		}
		
		@Nullable
		@Override
		public CharSequence getPageTitle( int position )
		{
			return mFragmentTitles.get( position );
		}
		
		/**
		 * Appends to both lists, so the nth call becomes page n; ACTIVATED is 0 and VISITED is 1.
		 */
		public void addFragment( Fragment fragment, String title )
		{
			mFragments.add( fragment );
			mFragmentTitles.add( title );
		}
	}
}
