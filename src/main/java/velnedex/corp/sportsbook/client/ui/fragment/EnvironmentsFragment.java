/*
 * Shows a set of named environments as scrollable tabs, each page holding one editable JSON
 * section with save and cancel buttons, and shows the app version under them. The presenter fills
 * the pager through the IEnvironmentsView methods: it calls clear, then addPage once for each
 * environment, then notifyDataSetChanged and selectCurrentPage. The pager's adapter only holds the
 * ordered name and JSON pairs. mAdapter and mViewPager are created in onViewCreated, so these view
 * methods must not be called before the view exists. Save sends the section's edited value and its
 * key to the presenter, and restartApp relaunches the app in a fresh process.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.environments.JsonObjectSection;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.environments.EnvironmentsPresenter;
import velnedex.corp.sportsbook.core.environments.IEnvironmentsView;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class EnvironmentsFragment extends SportsbookAbstractFragment<EnvironmentsPresenter, IEnvironmentsView> implements IEnvironmentsView {

    public static final String TAG = "env_fragment";

    private EnvironmentsPagerAdapter mAdapter;
    private ViewPager mViewPager;

    @Override
    protected EnvironmentsPresenter createPresenter(IClientContext clientContext) {
        return new EnvironmentsPresenter(clientContext);
    }

    @Nonnull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature is requested here, before any content is set, because Android rejects
        // it after that.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_environments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTestSettingsViews(view);

        mViewPager = (ViewPager) view.findViewById(R.id.environments_view_pager);
        // The adapter starts empty; the tabs appear only after the presenter adds pages and calls
        // notifyDataSetChanged.
        mViewPager.setAdapter(mAdapter = new EnvironmentsPagerAdapter());
        CustomTabLayout tabLayout = (CustomTabLayout) view.findViewById(R.id.environments_tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The 4 dp indicator height is converted to pixels for this device's density.
        tabLayout.setSelectedTabIndicatorHeight(UiTools.getPixelForDp(view.getContext(), 4));
        tabLayout.adjustIndicatorToText(true);
        // The tab titles come from the adapter's getPageTitle, so each tab shows an environment's
        // name.
        tabLayout.setupWithViewPager(mViewPager);
        showVersionInfo(view);
    }

    @Override
    public boolean onActivityBackPressed() {
        super.onActivityBackPressed();
        return true;
    }

    private class EnvironmentsPagerAdapter extends PagerAdapter {

        /**
         * Keeps the order in which pages were added, and a pager position indexes straight into
         * it; add does not check for a name that is already there.
         */
        private final List<Tuple.AB<String, JsonElement>> mEnvData = new ArrayList<>();

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View dataView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_environment, container, false);
            final JsonObjectSection section = new JsonObjectSection(container.getContext());
            section.setHeaderVisibility(View.GONE);
            section.setKey(mEnvData.get(position).a);
            section.setValue(mEnvData.get(position).b);
            ((ScrollView) dataView.findViewById(R.id.environment_scroll_view)).addView(section);
            // The section's key and value are read when save is clicked, so whatever the user has
            // edited is what the presenter receives.
            dataView.findViewById(R.id.environment_save).setOnClickListener(v -> mPresenter.onSaveClick(section.getValue(), section.getKey()));
            dataView.findViewById(R.id.environment_cancel).setOnClickListener(v -> mPresenter.onCancelClick());
            // Tags the page view with its environment name.
            dataView.setTag(mEnvData.get(position).a);
            container.addView(dataView);
            return dataView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mEnvData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mEnvData.get(position).a;
        }

        /**
         * Changes from add and clear reach the pager only after notifyDataSetChanged is called.
         */
        void add(String environment, JsonElement envData) {
            mEnvData.add(new Tuple.AB<>(environment, envData));
        }

        public void clear() {
            mEnvData.clear();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page's own view, as instantiateItem returns it, so an
            // identity check is enough.
            return view == object;
        }
    }


    /**
     * For example, a version name of 2.1 and a code of 45 give "2.1(#45)". If the application is
     * not an App, the text starts empty, and only the slider line, which begins with a newline,
     * can be added.
     */
    private void showVersionInfo(View view) {
        String appVersionInfo = "";
        if (getActivity().getApplication() instanceof App) {
            App app = (App) getActivity().getApplication();
            appVersionInfo = app.getVersionName() + "(#" + app.getVersionCode() + ")";
        }
        String sliderGameVersiontInfo = readSliderGameVersion();
        if (sliderGameVersiontInfo != null) {
            appVersionInfo += "\nSlider Game version: " + sliderGameVersiontInfo;
        }
        ((TextView)view.findViewById(R.id.version_info)).setText(appVersionInfo);
    }

    /**
     * readLine strips line endings, so a file with several lines becomes a single string with no
     * separators. Any IOException, including a missing asset, gives null and leaves the slider
     * line out.
     */
    private String readSliderGameVersion() {
        BufferedReader reader = null;
        try {
            final StringBuilder sb = new StringBuilder();
            InputStream in = getActivity().getAssets().open("SliderGames/Bj/version.txt");
            reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is null when opening the asset failed, and then there is nothing to
            // close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void initTestSettingsViews(View root) {}

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            // These are the same full-screen, transparent window settings as the dialog base
            // class, applied only when the fragment is shown as a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void addPage(String environment, JsonObject data) {
        mAdapter.add(environment, data);
    }

    @Override
    public void selectCurrentPage(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void restartApp() {
        Activity a = getActivity();
        PackageManager packageManager = a.getPackageManager();
        // makeRestartActivityTask starts the launcher activity as the root of a cleared task, and
        // exiting the process right after makes the app start over from a new process.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(a.getPackageName());
        ComponentName componentName = launchIntent.getComponent();
        a.startActivity(Intent.makeRestartActivityTask(componentName));
        Runtime.getRuntime().exit(0);
    }

    @Override
    protected IEnvironmentsView getIView() {
        return this;
    }

    @Override
    public PageType getType() {
        return PageType.NONE;
    }
}
