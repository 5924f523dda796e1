/*
 * Serves a fixed list of fragments to a ViewPager and resumes only the visible page. Each tab
 * title comes from its fragment, which must implement IGetTitle; until a fragment has a title,
 * "Загрузка курсов…" is shown. updateTitleDate calls notifyDataSetChanged so the titles are read
 * again.
 */
package ru.melmenia;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

class PagerDescriptionAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> mFragments;

	PagerDescriptionAdapter(@NonNull FragmentManager fm, @NonNull ArrayList<Fragment> fragments) {
		super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		mFragments = fragments;
	}

	@Override
	@NonNull
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public String getPageTitle(int position) {
		IGetTitle fragment = (IGetTitle) mFragments.get(position);
		if (fragment.getTitle() != null) {
			return fragment.getTitle();
		} else {
			return "Загрузка курсов…";
		}
	}
	void updateTitleDate() {
		notifyDataSetChanged();
	}
}
