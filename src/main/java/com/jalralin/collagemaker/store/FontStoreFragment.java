/*
 * Runs the font category of the store and also imports font files the user picks. Store items
 * follow the other categories, except that using one selects it in the font panel nested in a
 * visible text fragment and then closes the store. Import starts FileSelectorActivity with request
 * code 14 and checks the returned path for a TrueType or OpenType extension. The font is then
 * selected directly if it is already in the app's font folder, reused if an earlier import matches
 * by name and size, or copied into the Custom folder and added to the panel. Failures are logged
 * and shown in a dialog that offers feedback.
 */
package com.jalralin.collagemaker.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.FileSelectorActivity;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.TextFontPanel;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.utils.FontDirUtils;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreTattooItem;
import com.jalralin.collagemaker.R;

import java.io.File;
import java.util.List;

public class FontStoreFragment extends BaseStoreFragment {
    @Override
    protected final List<StoreItem> getStoreItems() {
        return StoreManager.getInstance().getFontItems();
    }

    @Override
    protected final StoreDetailFragment createDetailFragment() {
        return new FontDetailFragment();
    }

    @Override
    protected final int getItemLayoutId() {
        return R.layout.item_store_font_banner;
    }

    @Override
    protected final int getHeaderCount() {
        return 2;
    }

    @Override
    protected final int getTopMarginBase() {
        return DimensionUtils.dpToPx(getContext(), 15.0F);
    }

    @Override
    protected final int getBannerMargin() {
        // Uses 10 dp, half the 20 dp banner margin of the background and filter stores.
        return DimensionUtils.dpToPx(getContext(), 10.0F);
    }

    @Override
    protected final void onUseItem(StoreItem storeBean) {
        // Unlike the filter store, this fragment is removed only after selection and only for
        // StoreTattooItem items, while a StoreActivity host keeps it open.
        if (getActivity() instanceof StoreActivity) {
            ((StoreActivity)getActivity()).onStoreItemSelected(storeBean.packageName, 3);
        } else if (storeBean instanceof StoreTattooItem) {
            ImageTextFragment textFragment = (ImageTextFragment) FragmentFactory
                    .findFragment((AppCompatActivity) getActivity(), ImageTextFragment.class);
            if (textFragment != null && textFragment.isVisible()) {
                TextFontPanel fontPanel = (TextFontPanel)
                        FragmentFactory.findFragment(textFragment.getChildFragmentManager(), TextFontPanel.class);
                if (null != fontPanel) {
                    fontPanel.selectFont(FontPanelUtils.getFontPath((StoreTattooItem)storeBean));
                }
            }
            // Runs even when no visible text fragment or font panel was found, so the store still
            // closes.
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FontStoreFragment.class);
        }
    }

    @Override
    protected final void setCountText(TextView view, int count) {
        // The font store hides the count label instead of filling it.
        ViewUtils.setVisible(view, false);
    }

    @Override
    protected final void onImportFonts() {
        // Request code 14 must match the check in onActivityResult, which reads the chosen path
        // from the FONT_PATH extra.
        startActivityForResult(new Intent(getActivity(), FileSelectorActivity.class), 14);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled or unrelated results, and results without data, are ignored without any
        // message.
        if (requestCode == 14 && resultCode == Activity.RESULT_OK && resultData != null) {
            //文件路径
            String path = resultData.getStringExtra("FONT_PATH");
            LogUtils.log("StoreFontFragment", "select path = "+ path);
            // The extension check matches only all-lowercase or all-uppercase forms, so a.ttf and
            // a.TTF pass but a.Ttf is rejected and shows the failure dialog.
            if (path == null || !(path.endsWith(".ttf") || path.endsWith(".otf") ||
                    path.endsWith(".TTF") || path.endsWith(".OTF"))) {
                EventLogger2.logFeature(getContext(), "ImportFont", "Error",
                        "文件不存在或类型错误");
                showImportFailedDialog();
            } else {
                ImageTextFragment textFragment = (ImageTextFragment)
                        FragmentFactory.findFragment((AppCompatActivity) getActivity(), ImageTextFragment.class);
                TextFontPanel fontPanel = null;
                // The panel is looked up only while the text fragment is not hidden; when it stays
                // null, the steps below still match or copy files but select nothing and leave the
                // store open.
                if (textFragment != null && !textFragment.isHidden()) {
                    fontPanel = (TextFontPanel)FragmentFactory.findFragment(
                            textFragment.getChildFragmentManager(), TextFontPanel.class);
                }
                // Fonts already inside the app's font folder need no copy; with a save path of /x
                // the folder is /x/.font/, so /x/.font/Custom/a.ttf is selected directly.
                String fontDir = AppPreferences.getSavePath(getContext()) + "/.font/";
                // Both conditions are needed: a path inside the font folder with no panel falls
                // through to the Custom-folder match and copy below.
                if (path.startsWith(fontDir) && fontPanel != null) {
                    fontPanel.selectFont(path);
                    FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FontStoreFragment.class);
                } else {
                    File source = new File(path);
                    // The Custom folder here is built from the save path, while the copy target
                    // below comes from FontDirUtils.
                    File customDir = new File(fontDir + "Custom");
                    // reuse an already imported font with the same name and size
                    if (customDir.exists()) {
                        // The first file with the same name and byte length counts as the same
                        // font; it is selected if a panel exists, and nothing is copied.
                        for (File f : customDir.listFiles()) {
                            if (f.isFile() && f.getName().equals(source.getName()) &&
                                    f.length() == source.length()) {
                                if (fontPanel != null) {
                                    fontPanel.selectFont(f.getAbsolutePath());
                                    FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FontStoreFragment.class);
                                }
                                // Returns even without a panel, so no duplicate copy is made and
                                // no error is shown.
                                return;
                            }
                        }
                    }
                    // A path that passed the extension check can still point to a missing file,
                    // which takes the error branch.
                    if (source.exists()) {
                        // The copy keeps the source file name, which lets the name-and-size match
                        // above find it on later imports.
                        File target = new File(FontDirUtils.getFontDir(getContext(), "Custom"), source.getName());
                        if (FileUtils.copyFile(source, target)) {
                            if (fontPanel != null) {
                                // A freshly copied font goes to the panel through addCustomFont,
                                // not selectFont as on the reuse paths.
                                fontPanel.addCustomFont(target.getAbsolutePath());
                                FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FontStoreFragment.class);
                            }
                        } else {
                            EventLogger2.logFeature(getContext(), "ImportFont",
                                    "Error", "文件复制失败");
                            showImportFailedDialog();
                        }
                    } else {
                        EventLogger2.logFeature(getContext(), "ImportFont",
                                "Error", "文件不存在");
                        showImportFailedDialog();
                    }
                }
            }
        }
    }

    private void showImportFailedDialog() {
        // Any throwable while building or showing the dialog is caught and only printed, so a
        // failed dialog never ends the import flow.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.font_import_failed);
            // The positive button opens a feedback email with the app's feedback subject, and the
            // negative button only dismisses.
            builder.setPositiveButton(R.string.setting_feedback_title, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    //open feedback page
                    AppUtils.sendFeedbackEmail(getActivity(), null,
                            getResources().getString(R.string.feedback_subject));
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create();
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty cached font list triggers fetchStoreData; otherwise the cached list is
        // filtered.
        List<StoreItem> list = StoreManager.getInstance().getFontItems();
        if (list.isEmpty()) {
            StoreManager.getInstance().fetchStoreData();
        }
        else {
            filterVisibleItems(list);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Labels the back button with the font category name in the app typeface.
        backButtonText.setText(R.string.font);
        ViewUtils.applyTypeface(backButtonText, getContext());
    }
}
