package in.pay1.rmapp.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.pay1.rmapp.R;
import in.pay1.rmapp.adapters.ViewPagerAdapter;

/**
 * The Reports tab: the task report and the attendance log as two swipeable tabs.
 */
public class ReportsMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reports_main, container, false);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new ReportsTaskTAbFragment());
        adapter.addFragment(new ReportsAttendanceTabFragment());

        ViewPager pager = rootView.findViewById(R.id.reports_pager);
        pager.setAdapter(adapter);

        TabLayout tabLayout = rootView.findViewById(R.id.reports_tabs);
        tabLayout.setupWithViewPager(pager);
        // The adapter has no page titles, so the tabs are named here.
        tabLayout.getTabAt(0).setText("Task Report");
        tabLayout.getTabAt(1).setText("Attendance");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar's date button belongs to the dashboard.
        getActivity().findViewById(R.id.toolbar).findViewById(R.id.container).setVisibility(View.GONE);
    }
}
