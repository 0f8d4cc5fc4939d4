/*
 * Hosts the store as a ViewPager of store fragments linked to a TabLayout, opening on the tab
 * passed in the intent. Back presses go first to the topmost visible BaseFragment, so overlaid
 * pages close before the activity does. Child pages report a chosen pack through useSticker or
 * onStoreItemSelected. Each of these sets an OK result carrying the package name and type, then
 * finishes the activity.
 */
package com.jalralin.collagemaker.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.BaseActivity;
import com.jalralin.collagemaker.activity.fragment.base.BaseFragment;
import com.jalralin.collagemaker.share.EventLogger;

import java.util.List;

/**
 * The standalone store: five tabs (0 stickers, 1 filters, 2 fonts, 3 backgrounds, 4 frames; extra
 * {@link #EXTRA_KEY_STORE_TAB}). Detail pages open in {@code full_screen_fragment_for_store}, pro
 * pages in {@code full_screen_fragment_for_pro}. "Use" on a pack closes the store and hands the
 * choice back to the opener as the result ({@link #EXTRA_STORE_PACKAGE}, {@link #EXTRA_STORE_TYPE},
 * {@link #EXTRA_KEY_STORE_TAB}).
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * TAG also names the screen in the analytics log.
     */
    private static final String TAG = "StoreActivity";

    public static final String EXTRA_KEY_STORE_TAB = "EXTRA_KEY_STORE_TAB";
    public static final String EXTRA_STORE_PACKAGE = "STORE_AUTOSHOW_NAME";
    public static final String EXTRA_STORE_TYPE = "EXTRA_STORE_TYPE";

    /** Result types: a sticker pack (onStoreItemSelected uses 2 filter, 3 font, 4 background). */
    public static final int TYPE_STICKER = 1;

    /**
     * The order matches the pager positions, and the length sets the page count, the offscreen
     * limit and the valid tab range.
     */
    private static final int[] TAB_TITLES = {R.string.sticker_text, R.string.filter, R.string.font, R.string.background, R.string.templates};

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        EventLogger.logEvent(this, "Screen", TAG);
        findViewById(R.id.store_btn_back).setOnClickListener(this);
        viewPager = findViewById(R.id.store_view_pager);
        viewPager.setAdapter(new StorePagerAdapter(getSupportFragmentManager()));
        // A limit of count − 1 keeps all five pages alive, so switching tabs never recreates a
        // fragment.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        TabLayout tabLayout = findViewById(R.id.store_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        int tab = getIntent().getIntExtra(EXTRA_KEY_STORE_TAB, 0);
        // An out-of-range tab extra is ignored, and the pager stays on stickers (0).
        if (tab >= 0 && tab < TAB_TITLES.length) {
            viewPager.setCurrentItem(tab);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.store_btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // A pro or detail page on top handles Back first.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // getFragments is walked from the end, so the most recently added fragment comes first;
        // the first visible BaseFragment whose onBackPressed returns true consumes the press.
        for (int n = fragments.size() - 1; n >= 0; n--) {
            Fragment fragment = fragments.get(n);
            if (fragment instanceof BaseFragment && fragment.isVisible() && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        // When no page consumes it, the default Back finishes the activity without any result
        // having been set.
        super.onBackPressed();
    }

    /** A sticker pack was chosen: {@code tab} 0 for stickers, 1 for tattoo stickers. */
    public void useSticker(String packageName, int tab) {
        LogUtils.log(TAG, "useSticker " + packageName + " tab " + tab);
        Intent data = new Intent();
        data.putExtra(EXTRA_STORE_PACKAGE, packageName);
        data.putExtra(EXTRA_STORE_TYPE, TYPE_STICKER);
        // The tab extra accompanies only sticker results, so the opener can tell sticker kinds
        // apart.
        data.putExtra(EXTRA_KEY_STORE_TAB, tab);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A filter (2), font (3), background (4) or frame (5) pack was chosen. */
    public void onStoreItemSelected(String packageName, int type) {
        LogUtils.log(TAG, "onStoreItemSelected " + packageName + " type " + type);
        Intent data = new Intent();
        data.putExtra(EXTRA_STORE_PACKAGE, packageName);
        data.putExtra(EXTRA_STORE_TYPE, type);
        // No tab extra is set here; type alone carries the kind of pack.
        setResult(RESULT_OK, data);
        finish();
    }

    private static final class StorePagerAdapter extends FragmentPagerAdapter {
        StorePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 1:
                    fragment = new FilterStoreFragment();
                    break;
                case 2:
                    fragment = new FontStoreFragment();
                    break;
                case 3:
                    fragment = new BackgroundStoreFragment();
                    break;
                case 4:
                    fragment = new StoreFrameFragment();
                    break;
                default:
                    // Position 0, and any unexpected position, gets the sticker list.
                    fragment = new StoreListFragment();
                    break;
            }
            // The activity has its own top bar.
            Bundle args = new Bundle();
            args.putBoolean("STORE_SHOW_TOPBAR", false);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TabLayout tabLayout = findViewById(R.id.store_tab_layout);
        // Titles are set after setupWithViewPager has built the tabs, because the adapter has no
        // getPageTitle and the tabs would otherwise have no text. The bound also guards against a
        // tab count above TAB_TITLES.
        for (int n = 0; n < tabLayout.getTabCount() && n < TAB_TITLES.length; n++) {
            TabLayout.Tab tab = tabLayout.getTabAt(n);
            if (tab != null) {
                tab.setText(TAB_TITLES[n]);
            }
        }
    }
}
