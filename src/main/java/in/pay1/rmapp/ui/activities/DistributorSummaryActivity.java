/*
 * Shows a three-tab pager of distributor lists (leads, converted, visited) for a date passed in
 * the intent. It opens on the tab named by the summary-type extra. onCreate reads the "DATE"
 * parcelable and the type before SetupViewPager builds the fragments, so every fragment receives
 * the date in its arguments. The tab strip is then bound to the pager, and the starting page is
 * selected by index.
 */
package in.pay1.rmapp.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.ui.fragments.DistributorConvertedFragment;
import in.pay1.rmapp.ui.fragments.DistributorLeadsFragment;
import in.pay1.rmapp.ui.fragments.DistributorVisitedFragment;
import in.pay1.rmapp.ui.fragments.MyDate;

import java.util.ArrayList;
import java.util.List;

public class DistributorSummaryActivity extends AppCompatActivity {

    /**
     * Callers put one of the three values below under this key. onCreate maps leads, converted and
     * visited to pages 0, 1 and 2, the order in which SetupViewPager adds the fragments.
     */
    public static final String EXTRA_SUMMARY_TYPE = "summary_type";
    public static final String EXTRA_VALUE_SUMMARY_TYPE_LEADS = "leads";
    public static final String EXTRA_VALUE_SUMMARY_TYPE_CONVERTED = "converted";
    public static final String EXTRA_VALUE_SUMMARY_TYPE_VISITED = "visited";
    private Adapter adapter;
    private MyDate date;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_summary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be read before SetupViewPager runs, because that method copies this field into the
        // fragments' arguments.
        date = getIntent().getParcelableExtra("DATE");
        type = getIntent().getStringExtra(EXTRA_SUMMARY_TYPE);

        ViewPager viewPager = findViewById(R.id.distributorViewPager);
        SetupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.distributorTabs);
        tabLayout.setupWithViewPager(viewPager);

        // A type other than the three constants leaves the pager on its default first page, the
        // leads tab.
        switch (type) {
            case EXTRA_VALUE_SUMMARY_TYPE_LEADS:
                viewPager.setCurrentItem(0);
                break;
            case EXTRA_VALUE_SUMMARY_TYPE_CONVERTED:
                viewPager.setCurrentItem(1);
                break;
            case EXTRA_VALUE_SUMMARY_TYPE_VISITED:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this screen and returns to whichever activity started
        // it; super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void SetupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        // One Bundle instance is passed as arguments to all three fragments, and each reads the
        // same "DATE" key.
        Bundle bnd = new Bundle();
        bnd.putParcelable("DATE", date);
        DistributorLeadsFragment distributorLeadsFragment = new DistributorLeadsFragment();
        distributorLeadsFragment.setArguments(bnd);
        adapter.addFragment(distributorLeadsFragment, "LEADS");
        DistributorConvertedFragment distributorConvertedFragment = new DistributorConvertedFragment();
        distributorConvertedFragment.setArguments(bnd);
        adapter.addFragment(distributorConvertedFragment, "CONVERTED");
        DistributorVisitedFragment distributorVisitedFragment = new DistributorVisitedFragment();
        distributorVisitedFragment.setArguments(bnd);
        adapter.addFragment(distributorVisitedFragment, "VISITED");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so position n in getItem and getPageTitle
     * refers to the same page. addFragment appends to both lists together, keeping them the same
     * length.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }
    }
}
