/*
 * Lists the service kits of one distributor under a header with the distributor's firm, name and
 * mobile, plus a label counting the rows shown. The launching intent carries a bundle under
 * "bundle" holding the kit list under "ArrayList" and a Serializable Distributor under
 * "distributor". Menu items run the adapter's filter with "", "1" or "0" and rewrite the label
 * with the count the filter reports.
 */
package in.pay1.rmapp.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.ServiceRequestAdapter;
import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.network.response.ServiceKit;

import java.util.ArrayList;

public class ServiceRequestActivity extends AppCompatActivity
{
	
	private ServiceRequestAdapter adapter;
	private RecyclerView recyclerView;
	private Distributor distributor;
	private ArrayList<ServiceKit> serviceKit;
	private TextView firmName, distName, mobile;
	private TextView type;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_service_request );
		
		Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		String title = getIntent().getStringExtra( "title" );
		// An optional "title" extra names the screen; onCreateOptionsMenu reads it again to decide
		// on the filter menu.
		if( title != null ) getSupportActionBar().setTitle( title );
		Bundle b = getIntent().getBundleExtra( "bundle" );
		serviceKit = b.getParcelableArrayList( "ArrayList" );
		distributor = ( Distributor ) b.getSerializable( "distributor" );
		
		type = findViewById( R.id.type );
		firmName = findViewById( R.id.ServiceRequest_Firm_Name );
		firmName.setText( distributor.company );
		distName = findViewById( R.id.ServiceRequest_Dist_Name );
		distName.setText( distributor.name );
		mobile = findViewById( R.id.ServiceRequest_Dist_Mo_No );
		mobile.setText( distributor.mobile );
		
		adapter = new ServiceRequestAdapter( this, serviceKit );
		recyclerView = findViewById( R.id.recyclerServiceRequest );
		recyclerView.setAdapter( adapter );
		// The first count is taken straight from the adapter before any filter runs.
		type.setText( "All Retailer ( " + adapter.getItemCount() + " )" );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				break;
			
			case R.id.action_all:
				// Filter.filter works off the calling thread and calls the listener on the UI
				// thread when done, so the label changes only after the count is known.
				adapter.getFilter().filter( "", new Filter.FilterListener()
				{
					@Override
					public void onFilterComplete( int count )
					{
						type.setText( "All Retailer ( " + count + " )" );
					}
				} );
				break;
			
			case R.id.action_transacting:
				adapter.getFilter().filter( "1", new Filter.FilterListener()
				{
					@Override
					public void onFilterComplete( int count )
					{
						type.setText( "Transacting ( " + count + " )" );
					}
				} );
				break;
			
			case R.id.action_non_transacting:
				adapter.getFilter().filter( "0", new Filter.FilterListener()
				{
					@Override
					public void onFilterComplete( int count )
					{
						type.setText( "Non Transacting ( " + count + " )" );
					}
				} );
				break;
		}
		return super.onOptionsItemSelected( item );
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		String title = getIntent().getStringExtra( "title" );
		
		// Without a title, or with the title "Transacting Retailers", no filter menu is inflated
		// and the label keeps its first count.
		if( title != null )
			if( !title.equals( "Transacting Retailers" ) )
				getMenuInflater().inflate( R.menu.menu_filter_retailer, menu );
		
		return true;
	}
}
