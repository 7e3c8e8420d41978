/*
 * Shows one tab per service plan group passed in the intent, each tab a PlansFragment given that
 * group's plan list, with a note below that highlights distributor support. The intent must carry
 * a bundle under "servicePlan" whose parcelable list is stored under "Arraylist", and each
 * fragment receives its list under "ArrayList". SetupViewPager fills the adapter before TabLayout
 * is linked, so tab titles come from the adapter's page titles.
 */
package in.pay1.rmapp.ui.activities;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.network.response.ServicePlans;
import in.pay1.rmapp.ui.fragments.PlansFragment;

import java.util.ArrayList;
import java.util.List;

public class PlansActivity extends AppCompatActivity {

    private Adapter adapter;
    /**
     * Service plan groups from the launching intent; read once in onCreate and walked by
     * SetupViewPager.
     */
    private ArrayList<ServicePlans> ServicePlans;
    private TextView supportText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        supportText = findViewById(R.id.supportText);
        setSupportActionBar(mToolbar);
        // The toolbar is set as the action bar just above, so getSupportActionBar is non-null here
        // and the up arrow reports android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = getIntent().getBundleExtra("servicePlan");
        // getBundleExtra returns null when the extra is absent, so launching without it fails
        // here.
        ServicePlans = b.getParcelableArrayList("Arraylist");

        ViewPager viewPager = findViewById(R.id.plansViewPager);
        SetupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.plansTabs);
        tabLayout.setupWithViewPager(viewPager);

        SpannableStringBuilder supportMessage = new SpannableStringBuilder();
        String prefix = "To purchase more than 10 Kits contact ";
        supportMessage.append(prefix);
        String highlight = "distributor support";
        supportMessage.append(highlight);
        // Only "distributor support" is colored. prefix is 38 characters and highlight is 19, so
        // the span covers 38 to 57. The inclusive flags also color text later inserted at either
        // edge.
        supportMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_red)), prefix.length(), (prefix + highlight).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        supportText.setText(supportMessage);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the screen; super still runs and its result is returned.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    private void SetupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        for (int i = 0; i < ServicePlans.size(); i++) {
            // A null plan_detail gives no tab. A non-null list needs at least one entry, because
            // its first entry names the tab.
            if (ServicePlans.get(i).plan_detail != null) {
                PlansFragment fragment = new PlansFragment();
                Bundle b = new Bundle();
                b.putParcelableArrayList("ArrayList", ServicePlans.get(i).plan_detail);
                fragment.setArguments(b);
                // services without plans are skipped, so insert at the current end
                adapter.addFragment(fragment, ServicePlans.get(i).plan_detail.get(0).getService_name(), adapter.getCount());
            }
        }
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two lists indexed in step, so page p shows mFragments[p] under
     * the title mFragmentTitles[p].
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

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

        /**
         * Both lists insert at pos, which must lie between 0 and getCount(); inserting in the
         * middle shifts later pages and titles together.
         */
        public void addFragment(Fragment fragment, String title, int pos) {
            mFragments.add(pos, fragment);
            mFragmentTitles.add(pos, title);
        }
    }
}
