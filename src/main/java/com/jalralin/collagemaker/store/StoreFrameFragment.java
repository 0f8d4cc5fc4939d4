/*
 * Lists frame packs from StoreManager in a two-column staggered grid, with an ad card at adapter
 * position 1 unless the app is not the free version. If StoreManager has no frame items yet, the
 * fragment fetches store data and shows a spinner until onDataLoaded either fills the list or
 * shows a reload panel. Download callbacks notify only the matching cell with a "progress"
 * payload, so the partial bind updates the button without reloading the thumbnail. Each bind gives
 * the cell a view id (buy, download, unlock or use) and tags it with its StoreItem, and onClick
 * dispatches on that id. Listeners and ad slot 3 are set up in onViewCreated and released in
 * onDestroyView, which also resumes ad slot 2 paused at creation.
 */
package com.jalralin.collagemaker.store;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.baseutils.image.ImageSize;
import com.jalralin.baseutils.utils.ClickGuard;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.CircularProgressView;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreItemLinks;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;
import com.jalralin.collagemaker.R;

import java.util.List;

public class StoreFrameFragment extends Fragment implements View.OnClickListener,
	   StoreManager.StoreListener, StoreManager.StoreDataListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private final String tag = "StoreFrameFragment";
    private List<StoreItem> storeItems;
    private View loadFailedLayout;
    private FrameAdapter adapter;
    private RecyclerView recyclerView;
    private AppCompatImageView loadingView;
    /**
     * Every mapping between list index and adapter position depends on this flag, because position
     * 1 holds the ad card while it is false.
     */
    private boolean adsRemoved;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.fragment_templates, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// The value is read once here; afterwards only onAdsRemoved changes it, and only to true.
	adsRemoved = !BillingPrefs.isFreeVersion(CollageMakerApplication.getAppContext());
	view.findViewById(R.id.btn_back).setOnClickListener(this);
	recyclerView = (RecyclerView) view.findViewById(R.id.templates_recyclerView);
	// As a tab of StoreActivity, the activity's own top bar stands in for this one.
	if (getArguments() != null && !getArguments().getBoolean("STORE_SHOW_TOPBAR", true)) {
	    ViewUtils.setVisible(view.findViewById(R.id.toolbar_layout), false);
	    recyclerView.setPadding(0, 0, 0, 0);
	}
	// Two vertical columns; the scroll listener below reads the first visible position of each
	// column.
	final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
	layoutManager.invalidateSpanAssignments();
	recyclerView.setLayoutManager(layoutManager);
	recyclerView.setAdapter(adapter = new FrameAdapter());
	final View toTopButton = view.findViewById(R.id.btn_to_top);
	toTopButton.setOnClickListener(this);
	// The array is reused on every scroll event to receive one first-visible position per column.
	final int[] spanPositions = new int[2];
	recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
		@Override
		public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
		    super.onScrolled(recyclerView, dx, dy);
		    layoutManager.findFirstVisibleItemPositions(spanPositions);
		    // The to-top button appears only once both columns have scrolled past their first
		    // cells. For example, first positions [0, 1] hide it and [2, 3] show it.
		    ViewUtils.setVisible(toTopButton, spanPositions[0] > 1 && spanPositions[1] > 1);
		}
	});
	loadFailedLayout = view.findViewById(R.id.store_load_failed_layout);
	loadingView = (AppCompatImageView) view.findViewById(R.id.store_loading);
	view.findViewById(R.id.store_reload).setOnClickListener(this);
	storeItems = StoreManager.getInstance().getFrameItems();
	if (storeItems != null && !storeItems.isEmpty()) {
	    ViewUtils.stopLoadingAnimation(loadingView);
	    ViewUtils.setVisible(loadingView, false);
	} else {
	    // The result comes back through onDataLoaded, which hides the spinner.
	    StoreManager.getInstance().fetchStoreData();
	    ViewUtils.setVisible(loadingView, true);
	    ViewUtils.startLoadingAnimation(loadingView);
	    ViewUtils.setVisible(loadFailedLayout, false);
	}
	StoreManager.getInstance().addDataListener(this);
	StoreManager.getInstance().addListener(this);
	BillingPrefs.registerListener(this);
	// When ad slot 3 finishes loading, the ad card cell is rebound so it can display the ad.
	AdCardManager.getInstance().setOnLoaded(3, new Runnable() {
		@Override
		public void run() {
		    refreshAdCard();
		}
	});
	// Slot 2 stays paused while this list exists; onDestroyView resumes it.
	AdCardManager.getInstance().pauseAd(2);
    }

    @Override
    public void onResume() {
	super.onResume();
	// Ad slot 3 is tied to this fragment's resume and pause.
	AdCardManager.getInstance().resumeAd(3);
    }

    @Override
    public void onPause() {
	super.onPause();
	AdCardManager.getInstance().pauseAd(3);
    }

    /**
     * Position 1 is where the ad card sits while ads are shown.
     */
    public final void refreshAdCard() {
	if (adapter != null) {
	    adapter.notifyItemChanged(1);
	}
    }

    /**
     * Dropping the ad card changes the item count and shifts every position after 0, so only a
     * full data-set change keeps the grid consistent. The flag stays unchanged while the adapter
     * is null.
     */
    public final void onAdsRemoved() {
	if (adapter != null) {
	    adsRemoved = true;
	    adapter.notifyDataSetChanged();
	}
    }

    /** Pro or remove ads bought while the list shows: the ad card goes and the locks open. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	// Either a pro subscription or the remove-ads purchase qualifies, but only if billing prefs no
	// longer report the free version.
	if (("SubscribePro".equals(key) || StoreManager.SKU_REMOVE_ADS.equals(key))
		&& !BillingPrefs.isFreeVersion(CollageMakerApplication.getAppContext())) {
	    onAdsRemoved();
	}
    }
	
    @Override
    public void onDestroyView() {
	super.onDestroyView();
	StoreManager.getInstance().removeDataListener(this);
	StoreManager.getInstance().removeListener(this);
	BillingPrefs.unregisterListener(this);
	AdCardManager.getInstance().destroyAd(3);
	AdCardManager.getInstance().resumeAd(2);
    }

    @Override
    public void onClick(final View view) {
	// All buttons share one ClickGuard key, so quick repeated clicks on any of them are throttled
	// together.
	if (!ClickGuard.isClickAllowed("sclick:button-click")) {
	    return;
	}
	// Every click, back included, is ignored while storeItems is still null.
	if (!isAdded() || getActivity() == null || getActivity().isFinishing() || storeItems == null) {
	    return;
	}
	switch (view.getId()) {
	case R.id.btn_back:
	    if (getActivity() instanceof MainActivity) {
		// The store entrance is reset only when MainActivity hosts this fragment.
		AppConfig.setStoreEntrance(0);
	    }
	    FragmentFactory.removeFragment((AppCompatActivity) getActivity(), getClass());
	    break;
	case R.id.btn_to_top:
	    recyclerView.smoothScrollToPosition(0);
	    break;
	case R.id.store_id_buy:
	    // The buy tag is either a product id string or a StoreItem, whose packageId is then used
	    // for the purchase.
	    if (view.getTag() instanceof String) {
		StoreManager.getInstance().purchase(getActivity(), (String) view.getTag());
		break;
	    }
	    if (view.getTag() instanceof StoreItem) {
		StoreManager.getInstance().purchase(getActivity(), ((StoreItem) view.getTag()).packageId);
		break;
	    }
	    break;
	case R.id.store_id_download:
	    EventLogger2.logFeature(getContext(), "Store", "Download", "Template");
	    // Without a network, the user sees a toast and no download starts.
	    if (!com.jalralin.baseutils.utils.NetworkUtils.isNetworkAvailable(CollageMakerApplication.getAppContext())) {
		Toast.makeText(CollageMakerApplication.getAppContext(), R.string.network_unavailable, Toast.LENGTH_LONG).show();
		break;
	    }
	    StoreManager.getInstance().download((StoreItem) view.getTag());
	    break;
	case R.id.store_id_unlock:
	    // Unlocking is handed to a separate fragment that receives the tagged item.
	    FragmentFactory.showUnlockFragment((AppCompatActivity) getActivity(), (StoreItem) view.getTag());
	    break;
	case R.id.store_id_use:
	    final StoreItem storeItem = (StoreItem) view.getTag();
	    // MainActivity, ImageEditActivity and StoreActivity handle "use". In any other host
	    // activity the click does nothing.
	    if (getActivity() instanceof StoreActivity) {
		((StoreActivity) getActivity()).onStoreItemSelected(storeItem.packageName, 5);
		break;
	    }
	    if (getActivity() instanceof MainActivity) {
		((MainActivity) getActivity()).useStoreItem(storeItem.packageName, 5);
		break;
	    }
	    if (getActivity() instanceof ImageEditActivity) {
		((ImageEditActivity) getActivity()).applyFrame((StoreTemplateItem) storeItem);
		break;
	    }
	    break;
	case R.id.store_reload:
	    // The same loading state as a first fetch is restored; onDataLoaded ends it.
	    ViewUtils.setVisible(loadFailedLayout, false);
	    ViewUtils.setVisible(loadingView, true);
	    ViewUtils.startLoadingAnimation(loadingView);
	    StoreManager.getInstance().fetchStoreData();
	    break;
	}
    }

    /**
     * Converts a package name to adapter positions. While ads are shown, index 0 stays at 0 and
     * index i ≥ 1 moves to i + 1; for example, index 3 becomes position 4. The loop scans the
     * whole list, so duplicate package names all get notified.
     */
    private void refreshPackage(String packageName) {
	if (adapter != null && storeItems != null) {
	    for (int i = 0, size = storeItems.size(); i < size; i++) {
		if (TextUtils.equals(packageName, storeItems.get(i).packageName)) {
		    // the ad card takes position 1 while ads are shown
		    adapter.notifyItemChanged(adsRemoved ? i : (i == 0 ? 0 : i + 1), 
			PROGRESS_CHANGE_MODE);
		}
	    }
	}
    }

    /**
     * A payload marker: the partial bind takes its quick path only when this value is among the
     * payloads.
     */
    static final String PROGRESS_CHANGE_MODE = "progress";

    @Override
    public final void onDataLoaded(int type, boolean isSuccess) {
	// Callbacks for other store data types are ignored.
	if (type == StoreManager.TYPE_FRAME) {
	    if (isSuccess) {
		storeItems = StoreManager.getInstance().getFrameItems();
		ViewUtils.stopLoadingAnimation(loadingView);
		ViewUtils.setVisible(loadingView, false);
		ViewUtils.setVisible(loadFailedLayout, false);
		if (adapter != null) {
		    adapter.notifyDataSetChanged();
		}
	    } else if (storeItems == null || storeItems.isEmpty()) {
		ViewUtils.stopLoadingAnimation(loadingView);
		ViewUtils.setVisible(loadingView, false);
		ViewUtils.setVisible(loadFailedLayout, true);
	    }
	}
    }

    @Override
    public final void onDownloadStart(final String packageName) {
	LogUtils.log(tag, "downloadStart packageName = " + packageName);
	// All four download callbacks only rebind the matching cell, and the bind reads the current
	// state from StoreManager.getDownloadProgress.
	refreshPackage(packageName);
    }

    @Override
    public final void onDownloadProgress(final String packageName, final int progress) {
	refreshPackage(packageName);
    }

    @Override
    public final void onDownloadSuccess(final String packageName) {
	LogUtils.log(tag, "downloadSuccess packageName = " + packageName);
	refreshPackage(packageName);
    }

    @Override
    public final void onDownloadFailed(final String packageName) {
	LogUtils.log(tag, "downloadFailed packageName = " + packageName);
	refreshPackage(packageName);
    }

    /**
     * Any exception from showAd counts as "not shown", so the ad cell collapses instead of
     * crashing the bind.
     */
    private static boolean loadAdIntoLayout(final FrameLayout container) {
	boolean shown;
	try {
	    shown = AdCardManager.getInstance().showAd(container, 3);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    shown = false;
	}
	return shown;
    }

    final class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private SparseIntArray heightCache;
	private int spacing;
	private String iconDirPath;
	private int columnWidth;
	private int adCardHeight;

	FrameAdapter() {
	    heightCache = new SparseIntArray();
	    spacing = DimensionUtils.dpToPx(CollageMakerApplication.getAppContext(), 15.0f);
	    // Three gaps are removed: left, middle and right. With a 1080 px screen and 15 dp = 45 px,
	    // each column is (1080 − 135) / 2 = 472 px.
	    columnWidth = (DimensionUtils.getScreenWidth(CollageMakerApplication.getAppContext()) - spacing * 3) / 2;
	    // Downloaded packs keep a local icon under this folder, which the bind prefers over the
	    // remote URL.
	    iconDirPath = AppPreferences.getSavePath(CollageMakerApplication.getAppContext()) + "/.frame/";
	    // With the 472 px column above and 115 dp = 345 px, the card height is 472 × 627 / 1200 =
	    // 246 (integer division) + 345 = 591 px.
	    if (!adsRemoved) {
		//根据广告尺寸
		adCardHeight = columnWidth * 627 / 1200 + DimensionUtils.dpToPx(CollageMakerApplication.getAppContext(), 115.0f);
	    }
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
	    RecyclerView.ViewHolder viewHolder;
	    // View type 1 comes from getItemViewType and marks the ad card.
	    if (viewType == 1) {
		viewHolder = new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_ad_card_item, parent, false));
	    } else {
		viewHolder = new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_store_item, parent, false));
	    }
	    return viewHolder;
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
	    final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
	    // Each side gets half the spacing, so two neighbouring cells together leave a full gap.
	    marginLayoutParams.leftMargin = spacing / 2;
	    marginLayoutParams.rightMargin = spacing / 2;
	    marginLayoutParams.topMargin = spacing;
	    if (position == this.getItemCount() - 1) {
		// The last cell gets a 40/15 multiple of the spacing as bottom margin. For example, 45 px
		// gives 120 px, which is 40 dp at the same density.
		marginLayoutParams.bottomMargin = (int) (spacing * 40 / 15.0f);
	    } else {
		marginLayoutParams.bottomMargin = 0;
	    }
	    if (holder instanceof FrameViewHolder) {
		FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
		int itemIndex = position;
		// the ad card takes position 1 while ads are shown
		if (!adsRemoved && position > 1) {
		    itemIndex = position - 1;
		}
		// Only the ad card position is skipped, so the cast assumes every item in storeItems is a
		// StoreTemplateItem.
		final StoreTemplateItem storeTemplateItem = (StoreTemplateItem) storeItems.get(itemIndex);
		// The pro badge shows for items with activeType 1 or 2.
		ViewUtils.setVisible(frameViewHolder.proIcon, storeTemplateItem.activeType == 2 || storeTemplateItem.activeType == 1);
		frameViewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Colour, drawables and click state are reset first because recycled holders may keep the
		// white text or listener of an earlier state.
		frameViewHolder.titleText.setTextColor(-14671840);
		// A null progress means no download is running, -1 means the last download failed, and any
		// other value is a percentage.
		final Integer progress = StoreManager.getInstance().getDownloadProgress(storeTemplateItem.packageName);
		if (progress != null) {
		    if (progress != -1) {
			frameViewHolder.titleText.setText(progress + "%");
			frameViewHolder.titleText.setTextColor(getResources().getColor(R.color.white_color));
			frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_black_selector);
			// The cell cannot be clicked while its download runs.
			frameViewHolder.itemView.setOnClickListener(null);
		    } else {
			frameViewHolder.titleText.setText(R.string.retry);
			frameViewHolder.titleText.setTextColor(getResources().getColor(R.color.white_color));
			frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_red_selector);
			frameViewHolder.itemView.setId(R.id.store_id_download);
			frameViewHolder.itemView.setOnClickListener(StoreFrameFragment.this);
		    }
		} else {
		    final StoreItemLinks links = FontPanelUtils.getItemLinks(storeTemplateItem);
		    // A pack is locked when its billing pref is set and the user is not a pro subscriber.
		    // Type 2 shows a price and buys, type 1 goes through the unlock screen, and any other
		    // type simply downloads.
		    if (BillingPrefs.getBooleanPref(getContext(), storeTemplateItem.packageName)
			    && !BillingPrefs.isSubscribePro(getContext())) {
			if (storeTemplateItem.activeType == 2) {
			    frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_selector_e6f3f3f3);
			    // An empty string is the fallback price label when the item has no links.
			    frameViewHolder.titleText.setText(StoreManager.getInstance().getPrice(storeTemplateItem.packageId, (links == null) ? "" : links.label, false));
			    frameViewHolder.itemView.setId(R.id.store_id_buy);
			} else if (storeTemplateItem.activeType == 1) {
			    frameViewHolder.titleText.setText(R.string.free);
			    frameViewHolder.itemView.setId(R.id.store_id_unlock);
			    frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_selector_e6f3f3f3);
			    frameViewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_playad1, 0, 0, 0);
			} else {
			    frameViewHolder.titleText.setText(R.string.free);
			    frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_selector_e6f3f3f3);
			    frameViewHolder.itemView.setId(R.id.store_id_download);
			}
		    } else if (StoreManager.isDownloaded(storeTemplateItem)) {
			frameViewHolder.titleText.setText(R.string.use);
			frameViewHolder.titleText.setTextColor(getResources().getColor(R.color.white_color));
			frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_black_selector);
			frameViewHolder.itemView.setId(R.id.store_id_use);
		    } else {
			frameViewHolder.titleText.setText(R.string.free);
			frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_selector_e6f3f3f3);
			frameViewHolder.itemView.setId(R.id.store_id_download);
		    }
		    // Every state except a running or failed download sets its listener here.
		    frameViewHolder.itemView.setOnClickListener(StoreFrameFragment.this);
		}
		frameViewHolder.itemView.setTag(storeTemplateItem);
		final ImageSize iconSize = storeTemplateItem.iconSize;
		// The thumbnail keeps the icon's aspect ratio at column width. For example, a 300×400 icon
		// at 472 px wide gets a height of 629 px.
		final int height = Math.round((float) columnWidth * iconSize.getHeight() / iconSize.getWidth());
		frameViewHolder.thumbnail.getLayoutParams().width = this.columnWidth;
		frameViewHolder.thumbnail.getLayoutParams().height = height;
		String iconPath = this.iconDirPath + storeTemplateItem.packageName + "/.icon.png";
		if (!FileUtils.exists(iconPath)) {
		    iconPath = storeTemplateItem.iconUrl;
		}
		// NetworkImageTarget also receives the progress and retry views, so the thumbnail can show
		// loading and retry states.
		Glide.with(StoreFrameFragment.this).load(iconPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.bg_banner_loading).dontAnimate().into(new NetworkImageTarget(frameViewHolder.thumbnail, frameViewHolder.progressView, frameViewHolder.retryIcon, iconPath));
		heightCache.put(position, height);
	    } else if (holder instanceof AdViewHolder) {
		// When no ad is shown, the container and the cell collapse to 0, margin included.
		marginLayoutParams.height = adCardHeight;
		// When the ad shows, the container is the card height minus the top margin. For example,
		// 591 − 45 = 546 px.
		if (loadAdIntoLayout(((AdViewHolder) holder).adContainer)) {
		    ((AdViewHolder) holder).adContainer.getLayoutParams().height = adCardHeight - spacing;
		} else {
		    ((AdViewHolder) holder).adContainer.getLayoutParams().height = 0;
		    marginLayoutParams.height = 0;
		    marginLayoutParams.topMargin = 0;
		}
		heightCache.put(position, adCardHeight);
	    }
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final List<Object> payloads) {
	    // The quick path needs a payload and a non-empty list. refreshPackage never targets
	    // position 1 while ads are shown, so the cast meets only frame cells from that source.
	    if (payloads != null && !payloads.isEmpty() && !storeItems.isEmpty()) {
		FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
		frameViewHolder.titleText.setTextColor(-14671840);
		// Uses the same index mapping as refreshPackage, with the ad card at position 1 skipped.
		final StoreTemplateItem storeTemplateItem = (StoreTemplateItem) storeItems.get(adsRemoved ? position : (position == 0 ? 0 : (position - 1)));
		// Payloads other than the progress marker go to the default handling, which does a full
		// bind.
		if (payloads.indexOf(StoreFrameFragment.PROGRESS_CHANGE_MODE) < 0) {
		    super.onBindViewHolder(holder, position, payloads);
		    return;
		}
		frameViewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// The same progress states as the full bind apply here, but the thumbnail and margins are
		// left untouched.
		final Integer progress = StoreManager.getInstance().getDownloadProgress(storeTemplateItem.packageName);
		if (progress != null) {
		    if (progress == -1) {
			frameViewHolder.titleText.setText(R.string.retry);
			frameViewHolder.titleText.setTextColor(getResources().getColor(R.color.white_color));
			frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_red_selector);
			frameViewHolder.itemView.setId(R.id.store_id_download);
			frameViewHolder.itemView.setTag(storeTemplateItem);
			frameViewHolder.itemView.setOnClickListener(StoreFrameFragment.this);
		    } else {
			frameViewHolder.titleText.setText(progress + "%");
			frameViewHolder.titleText.setTextColor(getResources().getColor(R.color.white_color));
			frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_black_selector);
			frameViewHolder.itemView.setTag(storeTemplateItem);
			frameViewHolder.itemView.setOnClickListener(null);
		    }
		} else if (BillingPrefs.getBooleanPref(getContext(), storeTemplateItem.packageName)
			&& !BillingPrefs.isSubscribePro(getContext())) {
		    // A locked pack keeps its unlock or buy button: the full bind sets it.
		    onBindViewHolder(holder, position);
		} else if (StoreManager.isDownloaded(storeTemplateItem)) {
		    frameViewHolder.titleText.setText(R.string.use);
		    frameViewHolder.titleText.setTextColor(getResources().getColor(R.color.white_color));
		    frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_black_selector);
		    frameViewHolder.itemView.setTag(storeTemplateItem);
		    frameViewHolder.itemView.setId(R.id.store_id_use);
		    frameViewHolder.itemView.setOnClickListener(StoreFrameFragment.this);
		} else {
		    frameViewHolder.titleText.setText(R.string.free);
		    frameViewHolder.titleText.setBackgroundResource(R.drawable.btn_gray_selector);
		    frameViewHolder.itemView.setTag(storeTemplateItem);
		    frameViewHolder.itemView.setId(R.id.store_id_download);
		    frameViewHolder.itemView.setOnClickListener(StoreFrameFragment.this);
		}
		return;
	    }
	    super.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public final int getItemCount() {
	    // An empty or missing list gives 0, so no ad card shows on its own. Otherwise the ad card
	    // adds one; for example, 10 items give 11 cells.
	    int count = 0;
	    if (storeItems != null && !storeItems.isEmpty()) {
		count = storeItems.size() + ((adsRemoved ?
			0 : 1));
	    }
	    return count;
	}

	@Override
	public final int getItemViewType(int position) {
	    int viewType;
	    // Only position 1, and only while ads are shown, is the ad card.
	    if (position == 1 && !adsRemoved) {
		viewType = 1;
	    } else {
		viewType = 0;
	    }
	    return viewType;
	}

	/**
	 * Holds the views of one frame cell; the thumbnail, progress and retry views are all handed to
	 * the image loader.
	 */
	final class FrameViewHolder extends RecyclerView.ViewHolder {
	    private AppCompatImageView thumbnail;
	    private TextView titleText;
	    private CircularProgressView progressView;
	    private ImageView retryIcon;
	    private View proIcon;

	    FrameViewHolder(View view) {
		super(view);
		thumbnail = (AppCompatImageView) view.findViewById(R.id.store_frame_image);
		titleText = (TextView) view.findViewById(R.id.store_frame_text);
		progressView = (CircularProgressView) view.findViewById(R.id.image_loading);
		retryIcon = (ImageView) view.findViewById(R.id.image_reload);
		proIcon = view.findViewById(R.id.icon_pro);
	    }
	}

	/**
	 * The ad card cell; its container receives the ad from slot 3 and is resized during the bind.
	 */
	final class AdViewHolder extends RecyclerView.ViewHolder {
	    private FrameLayout adContainer;

	    AdViewHolder(View view) {
		super(view);
		adContainer = (FrameLayout) view.findViewById(R.id.ads_view_layout);
	    }
	}
    }
}
