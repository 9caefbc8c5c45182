/*
 * Runs the settings screen, where the user edits odds, filter, video, betslip, cash-out and login
 * preferences. User input flows from radio group, switch and click listeners into
 * SettingsPresenter methods. The presenter pushes state back through the ISettingsView update
 * methods, which check radio buttons, set switches and show or hide views. Views are grouped into
 * SubSectionViews keyed by SubSection, and each SectionViews hides its title when none of its
 * subsections is visible. For stake entry an on-screen KeyboardView is created on demand and
 * docked at the bottom, and the scroll content gets a bottom margin equal to the keyboard height
 * while it is open.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.view.BaseRadioButton;
import velnedex.corp.sportsbook.client.ui.view.SwitchToggleButton;
import velnedex.corp.sportsbook.client.ui.view.keyboard.KeyboardView;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.ISettingsView;
import velnedex.corp.sportsbook.core.data.user.SettingsPresenter;
import velnedex.corp.sportsbook.core.in_play.InPlayTimeFilter;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.keyboard.KeyboardPresenter;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Acts as the presenter's view and as the listener for both radio groups and compound buttons, so
 * the checked-change callbacks below receive events from every bound control.
 */
public class SettingsFragment extends SportsbookAbstractFragment<SettingsPresenter, ISettingsView> implements ISettingsView, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    private RadioGroup mOddsFormat;
    private RadioGroup mTimeFilter;
    private RadioGroup mBetslipOddsChanges;
    private RadioGroup mVisVideoAutoStart;
    private RadioGroup mAutoPlaySoundOnVideo;
    private TextView mManualStake;
    private RadioGroup mBetType;
    private SwitchToggleButton mAutoOpenQuickBetslip;
    private RadioGroup mInPlayTimeFilter;
    private SwitchToggleButton mInPlayCasinoSwitch;
    private RadioGroup mCashoutOddsChanges;
    private SwitchToggleButton mShowCashout;
    private SwitchToggleButton mAutoLoginSwitch;
    private SwitchToggleButton mFingerPrintSwitch;
    private View mFingerPrintContainer;
    private View mLoginContainer;

    /**
     * Filled by initPredeterminedStakes from the children of the predetermined stake container, in
     * child order.
     */
    private TextView[] mDefaultStakes;

    /**
     * Non-null only while the stake keyboard is open or still closing; several methods use this
     * null check to mean "stake entry in progress".
     */
    private KeyboardView mKeyboardView;
    /**
     * Scroll view whose bottom margin is set to the keyboard height, so fields near the bottom are
     * not hidden behind the keyboard.
     */
    private ScrollView contentView;
    private View mHeaderView;

    /**
     * The four cash-out views that showCashOutSection shows or hides together.
     */
    private List<View> mCashOutViews = new ArrayList<>();

    /**
     * Section titles, each paired with the subsections under it, in screen order; filled in
     * onViewCreated.
     */
    List<SectionViews> mSections = new ArrayList<>();
    /**
     * Views for each subsection, read by setHiddenSections and by SectionViews.updateVisibility to
     * decide whether a section title stays visible.
     */
    Map<SubSection, SubSectionViews> mSubsections = new HashMap<>();

    private View mSuperWidgetContainer;
    private RadioGroup mSuperWidgetTimeFilter;
    private RadioGroup mSuperWidgetDefaultTab;

    @Override
    protected SettingsPresenter createPresenter(@Nonnull IClientContext clientContext) {
        // Each fragment gets its own presenter built from the client context.
        return new SettingsPresenter(clientContext);
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Its layout params are changed later by setBottomMargin while the keyboard is shown.
        contentView = view.findViewById(R.id.scroll_view_content);

        mHeaderView = view.findViewById(R.id.settings_header);
        View mButtonClose = view.findViewById(R.id.button_close);
        // The fragment itself is the click listener, as it is for the stake fields below.
        mButtonClose.setOnClickListener(this);

        {
            // General section: each subsection gets its title and control ids, so hiding the
            // subsection hides both together.
            List<SubSection> subSections = new ArrayList<>();

            mOddsFormat = view.findViewById(R.id.settings_offer_odds_format);
            mSubsections.put(SubSection.ODDS_FORMAT, new SubSectionViews(view, R.id.settings_offer_odds_format_title, R.id.settings_offer_odds_format));
            subSections.add(SubSection.ODDS_FORMAT);

            mTimeFilter = view.findViewById(R.id.settings_offer_time_filter);
            mSubsections.put(SubSection.BET_BROWSER_TIME_FILTER, new SubSectionViews(view, R.id.settings_offer_time_filter_title, R.id.settings_offer_time_filter));
            subSections.add(SubSection.BET_BROWSER_TIME_FILTER);

            mVisVideoAutoStart = view.findViewById(R.id.settings_auto_start_vis_video);
            mSubsections.put(SubSection.VIS_VIDEO_AUTO_START, new SubSectionViews(view, R.id.settings_auto_start_vis_video_title, R.id.settings_auto_start_vis_video));
            subSections.add(SubSection.VIS_VIDEO_AUTO_START);

            mAutoPlaySoundOnVideo = view.findViewById(R.id.settings_auto_play_sound_on_video);
            mSubsections.put(SubSection.AUTO_PLAY_SOUND_ON_VIDEO, new SubSectionViews(view, R.id.settings_auto_play_sound_on_video_title, R.id.settings_auto_play_sound_on_video));
            subSections.add(SubSection.AUTO_PLAY_SOUND_ON_VIDEO);

            mInPlayCasinoSwitch = view.findViewById(R.id.settings_in_play_casino_switch);
            // The casino switch sits in a single container, so only that container id makes up the
            // subsection.
            mSubsections.put(SubSection.IN_PLAY_CASINO, new SubSectionViews(view, R.id.settings_in_play_casino_container));
            subSections.add(SubSection.IN_PLAY_CASINO);

            // The general title stays visible while at least one of the five subsections above is
            // visible.
            mSections.add(new SectionViews(view.findViewById(R.id.settings_title_general), subSections));

            // The home page block is not a subsection; updateSuperWidget shows or hides it
            // directly.
            mSuperWidgetContainer = view.findViewById(R.id.settings_home_page_container);

            // The radio labels are set from string resources in code rather than left as the
            // layout provides them.
            mSuperWidgetTimeFilter = view.findViewById(R.id.settings_super_widget_time_filter);
            ((RadioButton) mSuperWidgetTimeFilter.findViewById(R.id.settings_super_widget_today)).setText(getString(R.string.date_picker_today));
            ((RadioButton) mSuperWidgetTimeFilter.findViewById(R.id.settings_super_widget_now_and_next)).setText(getString(R.string.date_picker_now_and_next));

            mSuperWidgetDefaultTab = view.findViewById(R.id.settings_super_widget_default_tab_filter);
            ((RadioButton) mSuperWidgetDefaultTab.findViewById(R.id.settings_super_widget_highlights)).setText(getString(R.string.inplay_highlights));
            ((RadioButton) mSuperWidgetDefaultTab.findViewById(R.id.settings_super_widget_top_sport)).setText(getString(R.string.top_sport));
        }

        {
            List<SubSection> subSections = new ArrayList<>();

            // In-play section with one subsection, the time filter.
            mInPlayTimeFilter = view.findViewById(R.id.settings_in_play_time_filter);

            ((RadioButton) mInPlayTimeFilter.findViewById(R.id.settings_inplay_time_4h)).setText(getString(R.string.inplay_time_hours).replace("{time}", "4"));
            ((RadioButton) mInPlayTimeFilter.findViewById(R.id.settings_inplay_time_2h)).setText(getString(R.string.inplay_time_hours).replace("{time}", "2"));
            ((RadioButton) mInPlayTimeFilter.findViewById(R.id.settings_inplay_time_30m)).setText(getString(R.string.inplay_time_minutes).replace("{time}", "30"));

            mSubsections.put(SubSection.IN_PLAY_TIME_FILTER, new SubSectionViews(view, R.id.settings_in_play_time_filter_title, R.id.settings_in_play_time_filter));
            subSections.add(SubSection.IN_PLAY_TIME_FILTER);
            mSections.add(new SectionViews(view.findViewById(R.id.settings_title_in_play), subSections));
        }

        // Declared outside the block because the list is added to again after the login views are
        // bound.
        List<SubSection> betslipSubSections = new ArrayList<>();
        {
            mBetslipOddsChanges = view.findViewById(R.id.settings_betslip_odds_changing);
            mSubsections.put(SubSection.ODDS_ACCEPTANCE, new SubSectionViews(view, R.id.settings_betslip_odds_changing_title, R.id.settings_betslip_odds_changing));
            betslipSubSections.add(SubSection.ODDS_ACCEPTANCE);

            mManualStake = view.findViewById(R.id.settings_betslip_manual_stake);
            // A tap reaches onViewClick, which passes any pending keyboard entry to
            // onManualStakeClicked.
            mManualStake.setOnClickListener(this);

            mSubsections.put(SubSection.DEFAULT_STAKE, new SubSectionViews(view, R.id.settings_betslip_manual_stake_title, R.id.settings_betslip_manual_stake_container));
            betslipSubSections.add(SubSection.DEFAULT_STAKE);

            // Builds mDefaultStakes before the subsection that hides the same container is
            // registered.
            initPredeterminedStakes(view);
            mSubsections.put(SubSection.PREDEFINED_STAKES, new SubSectionViews(view, R.id.settings_betslip_predetermined_stakes_title, R.id.settings_betslip_predetermined_stakes));
            betslipSubSections.add(SubSection.PREDEFINED_STAKES);

            mBetType = view.findViewById(R.id.settings_betslip_multi_mode);
            // The title and the radio group are listed together; SubSectionViews does not depend
            // on the order of the ids.
            mSubsections.put(SubSection.DEFAULT_BETSLIP_TAB, new SubSectionViews(view, R.id.settings_betslip_multi_mode, R.id.settings_betslip_multi_mode_title));
            betslipSubSections.add(SubSection.DEFAULT_BETSLIP_TAB);

            mAutoOpenQuickBetslip = view.findViewById(R.id.settings_auto_open_quick_betslip);
            // The quick-bet switch is hidden through its container only.
            mSubsections.put(SubSection.QUICK_BET_AUTO_OPEN, new SubSectionViews(view, R.id.settings_quick_bet_switcher_container));
            betslipSubSections.add(SubSection.QUICK_BET_AUTO_OPEN);

            mSections.add(new SectionViews(view.findViewById(R.id.settings_title_betslip), betslipSubSections));
        }

        // The cash-out switch drives whether the cash-out odds radio group is enabled, through
        // updateCashoutState.
        mShowCashout = view.findViewById(R.id.settings_cashout_enable);
        mCashoutOddsChanges = view.findViewById(R.id.settings_cashout_odds_change);

        // These views are what showCashOutSection toggles, independently of the CASH_OUT
        // subsection flag.
        mCashOutViews.add(view.findViewById(R.id.settings_cash_out_title));
        mCashOutViews.add(view.findViewById(R.id.settings_cash_out_switcher_container));
        mCashOutViews.add(view.findViewById(R.id.settings_accept_cash_out_title));
        mCashOutViews.add(view.findViewById(R.id.settings_cashout_odds_change));

        {
            List<SubSection> subSections = new ArrayList<>();
            subSections.add(SubSection.CASH_OUT);
            // The CASH_OUT subsection covers the switch, the odds group and their titles and
            // container, so hiding it removes the whole cash-out block.
            mSubsections.put(SubSection.CASH_OUT, new SubSectionViews(
                    view,
                    R.id.settings_cashout_enable,
                    R.id.settings_cashout_odds_change,
                    R.id.settings_cash_out_title,
                    R.id.settings_cash_out_switcher_container,
                    R.id.settings_accept_cash_out_title,
                    R.id.settings_cashout_odds_change)
            );
            // The cash-out title is both this section's title and one of the subsection's views.
            mSections.add(new SectionViews(view.findViewById(R.id.settings_cash_out_title), subSections));
        }

        // Shown or hidden as a whole by updateLoginVisibility.
        mLoginContainer = view.findViewById(R.id.settings_login_container);

        mAutoLoginSwitch = view.findViewById(R.id.settings_auto_login_switch);
        mFingerPrintSwitch = view.findViewById(R.id.settings_fingerprint_switch);
        mFingerPrintContainer = view.findViewById(R.id.settings_fingerprint_container);

        mSubsections.put(SubSection.ODDS_ACCEPTANCE, new SubSectionViews(view, R.id.settings_betslip_odds_changing_title, R.id.settings_betslip_odds_changing));
        betslipSubSections.add(SubSection.ODDS_ACCEPTANCE);

        // The US odds button is disabled, so the user cannot pick it, although updateOddsFormat
        // can still check it programmatically.
        View USOddsFormatButton = view.findViewById(R.id.settings_offer_odds_format_us);
        USOddsFormatButton.setEnabled(false);
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        // Reports the screen to the UI tracker each time the fragment becomes active.
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    @Override
    public void showKeyboardMessage(String message, boolean enableDoneButton) {
        // Does nothing when no keyboard is open. Otherwise it updates the message and Done state,
        // then reapplies the margin and scrolls, since the message can change the keyboard's
        // layout.
        if (mKeyboardView != null) {
            mKeyboardView.setMessage(message);
            mKeyboardView.enableDoneButton(enableDoneButton);

            setBottomMargin(mKeyboardView.getLayoutParams().height);
            scrollToEditingView();
        }
    }

    @Override
    public void setHeaderVisibility(boolean isVisible) {
        mHeaderView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHiddenSections(Collection<SubSection> hiddenSections) {
        // First sets the visibility flag of every SubSection value from the hidden collection,
        // then recomputes every section title from those flags. The order matters, because titles
        // read the flags just written. For example, hiding all five general subsections makes the
        // general title GONE.
        for (SubSection section : SubSection.values()) {
            boolean isVisible = !hiddenSections.contains(section);
            mSubsections.get(section).updateVisibility(isVisible);
        }
        for (SectionViews sectionView : mSections) {
            sectionView.updateVisibility(mSubsections);
        }
    }

    private void initPredeterminedStakes(View view) {
        ViewGroup predeterminedStakeContainer = view.findViewById(R.id.settings_betslip_predetermined_stakes);
        // The array is sized to the container's child count, and each child is cast to TextView,
        // so the container is expected to hold only text views.
        mDefaultStakes = new TextView[predeterminedStakeContainer.getChildCount()];
        for (int i = 0; i < mDefaultStakes.length; ++i) {
            mDefaultStakes[i] = (TextView) predeterminedStakeContainer.getChildAt(i);
            // Stake taps go to onViewClick, which maps each stake id to a position from 0 to 3.
            mDefaultStakes[i].setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached only while resumed and removed in onPause, so changes made by the
        // presenter while the fragment is paused reach no listener.
        mOddsFormat.setOnCheckedChangeListener(this);
        mTimeFilter.setOnCheckedChangeListener(this);
        mVisVideoAutoStart.setOnCheckedChangeListener(this);
        mAutoPlaySoundOnVideo.setOnCheckedChangeListener(this);
        mSuperWidgetDefaultTab.setOnCheckedChangeListener(this);
        mSuperWidgetTimeFilter.setOnCheckedChangeListener(this);
        mInPlayTimeFilter.setOnCheckedChangeListener(this);
        mBetslipOddsChanges.setOnCheckedChangeListener(this);
        mBetType.setOnCheckedChangeListener(this);
        mAutoOpenQuickBetslip.setOnCheckedChangeListener(this);
        mInPlayCasinoSwitch.setOnCheckedChangeListener(this);
        // These switches call back with the opposite of their current checked state, which is the
        // state the user asks for. The presenter then confirms it through updateAutoLogin or
        // updateFingerprint.
        mAutoLoginSwitch.setToggleByClickEnabled(() -> mPresenter.onAutoLoginToggle(!mAutoLoginSwitch.isChecked()));
        mFingerPrintSwitch.setToggleByClickEnabled(() -> mPresenter.onFingerprintToggle(!mFingerPrintSwitch.isChecked()));
        // Also the checked listener, but onCheckedChanged(CompoundButton) has no branch for the
        // fingerprint id, so the event has no effect there.
        mFingerPrintSwitch.setOnCheckedChangeListener(this);
        mCashoutOddsChanges.setOnCheckedChangeListener(this);
        // Reports the new cash-out availability and at once enables or disables the cash-out odds
        // options to match.
        mShowCashout.setOnCheckedChangeListener((view, isChecked) -> {
            mPresenter.onCashoutAvailabilityChanged(isChecked);
            updateCashoutState(isChecked);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed in the same places they were set in onResume.
        mOddsFormat.setOnCheckedChangeListener(null);
        mTimeFilter.setOnCheckedChangeListener(null);
        mVisVideoAutoStart.setOnCheckedChangeListener(null);
        mSuperWidgetDefaultTab.setOnCheckedChangeListener(null);
        mSuperWidgetTimeFilter.setOnCheckedChangeListener(null);
        mAutoPlaySoundOnVideo.setOnCheckedChangeListener(null);
        mInPlayTimeFilter.setOnCheckedChangeListener(null);
        mBetslipOddsChanges.setOnCheckedChangeListener(null);
        mBetType.setOnCheckedChangeListener(null);
        mAutoOpenQuickBetslip.setOnCheckedChangeListener(null);
        mInPlayCasinoSwitch.setOnCheckedChangeListener(null);
        mCashoutOddsChanges.setOnCheckedChangeListener(null);
        mShowCashout.setOnCheckedChangeListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaches the presenter and, if the keyboard is still attached, stops it from sending key
        // events to the presenter.
        mPresenter.onDetached();
        if (mKeyboardView != null) {
            mKeyboardView.removeKeyboardListener(mPresenter);
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        // While the keyboard is open, back cancels stake entry through the presenter instead of
        // leaving the screen. It always returns true, marking the press as handled.
        if (mKeyboardView != null) {
            mPresenter.onCancelClicked();
        } else {
            super.onActivityBackPressed();
        }
        return true;
    }

    /**
     * Maps the checked radio button id to the matching enum value and presenter call. An id with
     * no branch, such as -1 from clearCheck, triggers nothing.
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fractions map to UK and decimals map to EU.
        if (checkedId == R.id.settings_offer_odds_format_fractions) {
            mPresenter.onOddsFormatChanged(Formatter.OddsType.UK);
        } else if (checkedId == R.id.settings_offer_odds_format_decimals) {
            mPresenter.onOddsFormatChanged(Formatter.OddsType.EU);
        } else if (checkedId == R.id.settings_offer_odds_format_us) {
            mPresenter.onOddsFormatChanged(Formatter.OddsType.US);
        } else if (checkedId == R.id.settings_offer_time_1h) {
            mPresenter.onTimeFilterChanged(TimeFilter.HOUR1);
        } else if (checkedId == R.id.settings_offer_time_24h) {
            mPresenter.onTimeFilterChanged(TimeFilter.HOUR24);
        } else if (checkedId == R.id.settings_offer_time_4d) {
            mPresenter.onTimeFilterChanged(TimeFilter.DAYS4);
        } else if (checkedId == R.id.settings_offer_time_7d) {
            mPresenter.onTimeFilterChanged(TimeFilter.DAYS7);
        } else if (checkedId == R.id.settings_offer_time_all) {
            mPresenter.onTimeFilterChanged(TimeFilter.ALL);
        } else if (checkedId == R.id.settings_offer_vis) {
            mPresenter.onVisVideoAutoStartChanged(ISettings.VisVideoAutoStart.VIS);
        } else if (checkedId == R.id.settings_offer_video) {
            mPresenter.onVisVideoAutoStartChanged(ISettings.VisVideoAutoStart.VIDEO);
        } else if (checkedId == R.id.settings_offer_both) {
            mPresenter.onVisVideoAutoStartChanged(ISettings.VisVideoAutoStart.BOTH);
        } else if (checkedId == R.id.settings_offer_none) {
            mPresenter.onVisVideoAutoStartChanged(ISettings.VisVideoAutoStart.NONE);
        } else if (checkedId == R.id.settings_auto_play_sound_on) {
            mPresenter.onAutoPlaySoundOnVideo(true);
        } else if (checkedId == R.id.settings_auto_play_sound_off) {
            mPresenter.onAutoPlaySoundOnVideo(false);
        } else if (checkedId == R.id.settings_super_widget_today) {
            mPresenter.onSuperWidgetTimeFilterChanged(IDatePickerPopup.Tab.TODAY);
        } else if (checkedId == R.id.settings_super_widget_now_and_next) {
            mPresenter.onSuperWidgetTimeFilterChanged(IDatePickerPopup.Tab.NOW_AND_NEXT);
        } else if (checkedId == R.id.settings_super_widget_highlights) {
            mPresenter.onSuperWidgetDefaultTabChanged(ISettings.SuperWidgetTabs.HIGHLIGHTS);
        } else if (checkedId == R.id.settings_super_widget_top_sport) {
            mPresenter.onSuperWidgetDefaultTabChanged(ISettings.SuperWidgetTabs.TOP_SPORT);
        } else if (checkedId == R.id.settings_inplay_time_4h) {
            mPresenter.onInPlayTimeFilterChanged(InPlayTimeFilter.HOUR4);
        } else if (checkedId == R.id.settings_inplay_time_2h) {
            mPresenter.onInPlayTimeFilterChanged(InPlayTimeFilter.HOUR2);
        } else if (checkedId == R.id.settings_inplay_time_30m) {
            mPresenter.onInPlayTimeFilterChanged(InPlayTimeFilter.MINUTE30);
        } else if (checkedId == R.id.settings_inplay_time_in_play) {
            mPresenter.onInPlayTimeFilterChanged(InPlayTimeFilter.IN_PLAY_ONLY);
        } else if (checkedId == R.id.settings_betslip_accept_no) {
            mPresenter.onBetslipOddsAcceptanceChanged(ISettings.OddsAcceptance.NOT);
        } else if (checkedId == R.id.settings_betslip_accept_higher) {
            mPresenter.onBetslipOddsAcceptanceChanged(ISettings.OddsAcceptance.HIGHER);
        } else if (checkedId == R.id.settings_betslip_accept_yes) {
            mPresenter.onBetslipOddsAcceptanceChanged(ISettings.OddsAcceptance.ANY);
        } else if (checkedId == R.id.settings_betslip_mode_single) {
            mPresenter.onBetslipMultiModeChanged(ISettings.MultiBetType.SINGLE);
        } else if (checkedId == R.id.settings_betslip_mode_acca) {
            mPresenter.onBetslipMultiModeChanged(ISettings.MultiBetType.MULTI);
        } else if (checkedId == R.id.settings_cashout_accept_no) {
            mPresenter.onCashoutOddsAcceptanceChanged(ISettings.OddsAcceptance.NOT);
        } else if (checkedId == R.id.settings_cashout_accept_higher) {
            mPresenter.onCashoutOddsAcceptanceChanged(ISettings.OddsAcceptance.HIGHER);
        } else if (checkedId == R.id.settings_cashout_accept_any) {
            mPresenter.onCashoutOddsAcceptanceChanged(ISettings.OddsAcceptance.ANY);
        }

        // Any radio change while the keyboard is open cancels the stake being typed.
        if (mKeyboardView != null) {
            mPresenter.onCancelClicked();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the quick-bet and in-play casino switches are handled here; other switches that
        // report to this listener are ignored.
        int id = buttonView.getId();
        if (id == R.id.settings_auto_open_quick_betslip) {
            mPresenter.onAutoOpenQuickBetslipChanged(isChecked);
        } else if (id == R.id.settings_in_play_casino_switch) {
            mPresenter.onInPlayCasinoChanged(isChecked);
        }
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();

        // Stays INVALID_STAKE unless the keyboard is open with Done enabled and the entered text
        // is not empty. For example, "12.50" becomes BigDecimal 12.50, which goes to the presenter
        // along with the field that was tapped.
        BigDecimal manualStake = Constants.INVALID_STAKE;
        if (mKeyboardView != null && mKeyboardView.isDoneButtonEnabled()) {
            String stakeStr = mKeyboardView.getEnteredText();
            if (!stakeStr.isEmpty()) {
                manualStake = new BigDecimal(stakeStr);
            }
        }

        if (id == R.id.settings_betslip_manual_stake) {
            // Tapping a stake field while another is being edited hands over the pending entry, so
            // the presenter can store it before switching fields.
            mPresenter.onManualStakeClicked(getIView(), manualStake);
        } else if (id == R.id.settings_betslip_predetermined_stake_1) {
            // The four predefined stake ids map to positions 0 to 3.
            mPresenter.onPredeterminedStakeClicked(getIView(), 0, manualStake);
        } else if (id == R.id.settings_betslip_predetermined_stake_2) {
            mPresenter.onPredeterminedStakeClicked(getIView(), 1, manualStake);
        } else if (id == R.id.settings_betslip_predetermined_stake_3) {
            mPresenter.onPredeterminedStakeClicked(getIView(), 2, manualStake);
        } else if (id == R.id.settings_betslip_predetermined_stake_4) {
            mPresenter.onPredeterminedStakeClicked(getIView(), 3, manualStake);
        }
    }

    @Override
    public void updateOddsFormat(Formatter.OddsType type, boolean isVisible) {
        // check() selects the button; while listeners are attached this also triggers
        // onCheckedChanged.
        switch (type) {
            case EU:
                mOddsFormat.check(R.id.settings_offer_odds_format_decimals);
                break;
            case UK:
                mOddsFormat.check(R.id.settings_offer_odds_format_fractions);
                break;
            case US:
                mOddsFormat.check(R.id.settings_offer_odds_format_us);
                break;
        }

        // Visibility goes through the subsection, so its flag stays current for the section title.
        mSubsections.get(SubSection.ODDS_FORMAT).updateVisibility(isVisible);
    }

    @Override
    public void updateTimeFilter(TimeFilter filter, boolean isVisible) {
        // Sets visibility of the title and the radio group directly.
        mRootView.findViewById(R.id.settings_offer_time_filter_title).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mTimeFilter.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        switch (filter) {
            case HOUR1:
                mTimeFilter.check(R.id.settings_offer_time_1h);
                break;
            case HOUR24:
                mTimeFilter.check(R.id.settings_offer_time_24h);
                break;
            case DAYS4:
                mTimeFilter.check(R.id.settings_offer_time_4d);
                break;
            case DAYS7:
                mTimeFilter.check(R.id.settings_offer_time_7d);
                break;
            case ALL:
                mTimeFilter.check(R.id.settings_offer_time_all);
                break;
        }
    }

    @Override
    public void updateVisVideoAutoStart(boolean isVideoEnabled, ISettings.VisVideoAutoStart value) {
        // With video enabled, all four options are offered; without it, only VIS and NONE remain,
        // labeled as on and off.
        if (isVideoEnabled) {
            updateVisVideoAutoStart(value);
        } else {
            updateVisAutoStart(value);
        }
    }

    private void updateVisAutoStart(ISettings.VisVideoAutoStart value) {
        // Any value other than VIS, including VIDEO or BOTH, is shown as off.
        if (value == ISettings.VisVideoAutoStart.VIS) {
            mVisVideoAutoStart.check(R.id.settings_offer_vis);
        } else {
            mVisVideoAutoStart.check(R.id.settings_offer_none);
        }

        BaseRadioButton vis = mVisVideoAutoStart.findViewById(R.id.settings_offer_vis);
        vis.setText(R.string.settings_on);

        BaseRadioButton none = mVisVideoAutoStart.findViewById(R.id.settings_offer_none);
        none.setText(R.string.settings_off);

        // Hides the two video-related options that this mode does not offer.
        mVisVideoAutoStart.findViewById(R.id.settings_offer_video).setVisibility(View.GONE);
        mVisVideoAutoStart.findViewById(R.id.settings_offer_both).setVisibility(View.GONE);
    }

    private void updateVisVideoAutoStart(ISettings.VisVideoAutoStart value) {
        switch (value) {
            case VIS:
                mVisVideoAutoStart.check(R.id.settings_offer_vis);
                break;
            case VIDEO:
                mVisVideoAutoStart.check(R.id.settings_offer_video);
                break;
            case BOTH:
                mVisVideoAutoStart.check(R.id.settings_offer_both);
                break;
            case NONE:
                mVisVideoAutoStart.check(R.id.settings_offer_none);
                break;
        }

        // Restores the VIS and NONE labels, which updateVisAutoStart replaces with on and off.
        BaseRadioButton vis = mVisVideoAutoStart.findViewById(R.id.settings_offer_vis);
        vis.setText(R.string.settings_vis);

        BaseRadioButton none = mVisVideoAutoStart.findViewById(R.id.settings_offer_none);
        none.setText(R.string.settings_none);

        // Shows the two options that updateVisAutoStart hides.
        mVisVideoAutoStart.findViewById(R.id.settings_offer_video).setVisibility(View.VISIBLE);
        mVisVideoAutoStart.findViewById(R.id.settings_offer_both).setVisibility(View.VISIBLE);
    }

    @Override
    public void updateSuperWidget(ISettings.SuperWidgetTabs defaultTab, IDatePickerPopup.Tab timeFilter, boolean isVisible) {
        // When hidden, only the container is hidden and both radio groups keep their previous
        // selection.
        if (isVisible) {
            mSuperWidgetContainer.setVisibility(View.VISIBLE);

            switch (defaultTab) {
                case HIGHLIGHTS:
                    mSuperWidgetDefaultTab.check(R.id.settings_super_widget_highlights);
                    break;
                case TOP_SPORT:
                    mSuperWidgetDefaultTab.check(R.id.settings_super_widget_top_sport);
                    break;
                // Any other tab falls back to highlights, just as the time filter below falls back
                // to today.
                default:
                    mSuperWidgetDefaultTab.check(R.id.settings_super_widget_highlights);
                    break;
            }

            switch (timeFilter) {
                case TODAY:
                    mSuperWidgetTimeFilter.check(R.id.settings_super_widget_today);
                    break;
                case NOW_AND_NEXT:
                    mSuperWidgetTimeFilter.check(R.id.settings_super_widget_now_and_next);
                    break;
                default:
                    mSuperWidgetTimeFilter.check(R.id.settings_super_widget_today);
                    break;
            }
        } else {
            mSuperWidgetContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateInPlayTimeFilter(InPlayTimeFilter value) {
        // One radio button for each in-play filter value.
        switch (value) {
            case HOUR4:
                mInPlayTimeFilter.check(R.id.settings_inplay_time_4h);
                break;
            case HOUR2:
                mInPlayTimeFilter.check(R.id.settings_inplay_time_2h);
                break;
            case MINUTE30:
                mInPlayTimeFilter.check(R.id.settings_inplay_time_30m);
                break;
            case IN_PLAY_ONLY:
                mInPlayTimeFilter.check(R.id.settings_inplay_time_in_play);
                break;
        }
    }

    @Override
    public void updateBetplacementOddsChanges(ISettings.OddsAcceptance value) {
        // Each acceptance value checks its radio button in the betslip group.
        switch (value) {
            case NOT:
                mBetslipOddsChanges.check(R.id.settings_betslip_accept_no);
                break;
            case HIGHER:
                mBetslipOddsChanges.check(R.id.settings_betslip_accept_higher);
                break;
            case ANY:
                mBetslipOddsChanges.check(R.id.settings_betslip_accept_yes);
                break;
        }
    }

    @Override
    public void updateManualStake(String text) {
        // Text is formatted by the presenter; the field only displays it.
        mManualStake.setText(text);
    }

    @Override
    public void updatePredeterminedStake(int position, String text) {
        // position indexes mDefaultStakes, so it must be below the number of children of the stake
        // container.
        mDefaultStakes[position].setText(text);
    }

    @Override
    public void updateDefaultBetType(ISettings.MultiBetType value) {
        // SINGLE checks the single option and MULTI checks the accumulator option.
        switch (value) {
            case SINGLE:
                mBetType.check(R.id.settings_betslip_mode_single);
                break;
            case MULTI:
                mBetType.check(R.id.settings_betslip_mode_acca);
                break;
        }
    }

    @Override
    public void updateAutoOpenQuickBet(boolean isEnabled) {
        // false is passed in the slot that updateAutoLogin fills with its animate flag.
        mAutoOpenQuickBetslip.setChecked(isEnabled, false);
    }

    @Override
    public void updateAutoPlaySoundOnVideo(boolean isVisible, boolean isEnabled) {
        mRootView.findViewById(R.id.settings_auto_play_sound_on_video_title).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mAutoPlaySoundOnVideo.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // Picks the on or off radio button from the enabled flag.
        int id = isEnabled ? R.id.settings_auto_play_sound_on : R.id.settings_auto_play_sound_off;
        mAutoPlaySoundOnVideo.check(id);
    }

    @Override
    public void updateInPlayCasino(boolean isVisible, boolean isEnabled) {
        // Sets the switch state, then hides or shows the subsection so the general title stays
        // correct.
        mInPlayCasinoSwitch.setChecked(isEnabled, false);
        mSubsections.get(SubSection.IN_PLAY_CASINO).updateVisibility(isVisible);
    }

    @Override
    public void updateCashoutAvailability(boolean isAvailable) {
        // Sets the switch, then enables or disables the odds options to match, as the switch
        // listener does.
        mShowCashout.setChecked(isAvailable, false);
        updateCashoutState(isAvailable);
    }

    @Override
    public void updateCashoutOddsChanges(ISettings.OddsAcceptance value) {
        // Each acceptance value checks its radio button in the cash-out group.
        switch (value) {
            case NOT:
                mCashoutOddsChanges.check(R.id.settings_cashout_accept_no);
                break;
            case HIGHER:
                mCashoutOddsChanges.check(R.id.settings_cashout_accept_higher);
                break;
            case ANY:
                mCashoutOddsChanges.check(R.id.settings_cashout_accept_any);
                break;
        }
    }

    @Override
    public void showCashOutSection(boolean visible) {
        // Applies one visibility to all four cash-out views.
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (View v : mCashOutViews) {
            v.setVisibility(visibility);
        }
    }

    @Override
    public void selectManualStake(boolean isSelected) {
        // Selecting the manual field always clears every predefined stake, so at most one stake
        // field appears selected.
        for (TextView stake : mDefaultStakes) { // deselect other stakes
            stake.setSelected(false);
        }
        mManualStake.setSelected(isSelected);
    }

    @Override
    public void selectPredeterminedStake(int position, boolean isSelected) {
        // Only the matching index can be selected. For example, position 2 with isSelected true
        // selects index 2; with false, none is selected.
        for (int i = 0; i < mDefaultStakes.length; ++i) {
            mDefaultStakes[i].setSelected(i == position && isSelected);
        }
        mManualStake.setSelected(false); // deselect manual stake
    }

    @Override
    public void openKeyboard() {
        // Created only when absent, so calling it again while the keyboard is open or closing does
        // nothing.
        if (mKeyboardView == null) {
            mKeyboardView = new KeyboardView(getActivity()) {
                // The anonymous subclass supplies the keyboard's own presenter.
                @Override
                public KeyboardPresenter createPresenter(IClientContext clientContext) {
                    return new KeyboardPresenter(clientContext);
                }
            };
            mKeyboardView.showPredefinedStakes(false);
            // Full width, wrapping its height and anchored to the bottom of the root view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mRootView.addView(mKeyboardView, params);
            // The fragment's presenter receives the key events.
            mKeyboardView.addKeyboardListener(mPresenter);
            mKeyboardView.open(getFragmentAnimationDuration(),
                    new IKeyboardView.OnAnimationProgressListener() {
                        @Override
                        public void onAnimationStarted() {

                        }

                        @Override
                        public void onAnimationProgressChanged(float progress) {

                        }

                        @Override
                        public void onAnimationFinished() {
                            // Margin and scroll are applied after the open animation, once the
                            // keyboard's height is settled.
                            setBottomMargin(mKeyboardView.getLayoutParams().height);
                            scrollToEditingView();
                        }
                    });
        }
    }

    @Override
    public void closeKeyboard() {
        if (mKeyboardView != null) {
            // The margin resets at once. The view is removed and the field cleared only after the
            // close animation, so until then the null checks still treat the keyboard as present.
            setBottomMargin(0);
            mKeyboardView.close(getFragmentAnimationDuration(), new IKeyboardView.OnAnimationProgressListener() {
                @Override
                public void onAnimationStarted() {

                }

                @Override
                public void onAnimationProgressChanged(float progress) {

                }

                @Override
                public void onAnimationFinished() {
                    mRootView.removeView(mKeyboardView);
                    mKeyboardView = null;
                }
            });
        }
    }

    @Override
    public void resetKeyboard() {
        if (mKeyboardView != null) {
            // Clears the typed text but leaves the keyboard open.
            mKeyboardView.clearEnteredText();
        }
    }

    @Override
    public void updateLoginVisibility(boolean isVisible) {
        // Hides or shows the whole login block.
        mLoginContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAutoLoginEnabled(boolean enabled) {
        // Enables or disables the switch without changing its state.
        mAutoLoginSwitch.setEnabled(enabled);
    }

    @Override
    public void setFingerprintEnabled(boolean enabled) {
        mFingerPrintSwitch.setEnabled(enabled);
    }

    @Override
    public void setFingerprintVisible(boolean visible) {
        // Hides or shows the fingerprint row inside the login block.
        mFingerPrintContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateAutoLogin(boolean checked, boolean animate) {
        // The presenter decides whether the change is animated.
        mAutoLoginSwitch.setChecked(checked, animate);
    }

    @Override
    public void updateFingerprint(boolean checked, boolean animate) {
        mFingerPrintSwitch.setChecked(checked, animate);
    }

    @Override
    public PageType getType() {
        return PageType.SETTINGS;
    }

    private void setBottomMargin(int margin) {
        // The cast requires the scroll view's parent to give it margin layout params;
        // requestLayout applies the new margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.bottomMargin = margin;
        contentView.requestLayout();
    }

    private void scrollToEditingView() {
        // The manual stake takes priority. Otherwise the last selected predefined stake in array
        // order is used; if none is selected, nothing scrolls.
        View editingView = null;
        if (mManualStake.isSelected()) {
            editingView = mManualStake;
        } else {
            for (TextView defaultStakeView : mDefaultStakes) {
                if (defaultStakeView.isSelected()) {
                    editingView = defaultStakeView;
                }
            }
        }

        if (editingView != null) {
            // Asking the parent to focus the child makes scrolling ancestors bring the field into
            // view.
            editingView.getParent().requestChildFocus(editingView, editingView);
        }
    }

    private void updateCashoutState(boolean enabled) {
        // Turning cash-out off also clears the chosen acceptance option.
        if(!enabled) {
            mCashoutOddsChanges.clearCheck();
        }

        // Each radio button is disabled on its own, because disabling a ViewGroup does not disable
        // its children.
        for (int i = 0; i < mCashoutOddsChanges.getChildCount(); i++) {
            mCashoutOddsChanges.getChildAt(i).setEnabled(enabled);
        }

        mCashoutOddsChanges.setEnabled(enabled);
    }

    @Override
    Animator getEnterAnimator() {
        // The enter animation fades in from 0 and scales from 70% to full size over 200 ms; the
        // exit animation reverses it.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(mRootView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(mRootView, View.SCALE_X, 0.7f, 1f),
                ObjectAnimator.ofFloat(mRootView, View.SCALE_Y, 0.7f, 1f));
        animatorSet.setDuration(200);
        return animatorSet;
    }

    @Override
    Animator getInternalExitAnimator() {
        // Mirror of getEnterAnimator: fades to 0 and shrinks to 70% over 200 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(mRootView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(mRootView, View.SCALE_X, 1f, 0.7f),
                ObjectAnimator.ofFloat(mRootView, View.SCALE_Y, 1f, 0.7f));
        animatorSet.setDuration(200);
        return animatorSet;
    }

    @Override
    protected ISettingsView getIView() {
        // The fragment itself serves as the ISettingsView passed to the presenter.
        return this;
    }

    /**
     * Pairs a section title with its subsections, so the title can hide when all of them are
     * hidden.
     */
    static class SectionViews {
        final View mTitleView;
        final Collection<SubSection> mSections;

        SectionViews(View titleView, Collection<SubSection> sections) {
            mTitleView = titleView;
            mSections = sections;
        }

        /**
         * The title is visible if at least one listed subsection has views in the map and is
         * flagged visible. Subsections missing from the map count as hidden, so a section whose
         * subsections are all absent or hidden loses its title.
         */
        void updateVisibility(Map<SubSection, SubSectionViews> subsections) {
            boolean anyVisible = false;

            for (SubSection section : mSections) {
                SubSectionViews sectionView = subsections.get(section);
                if (sectionView != null && sectionView.isVisible()) {
                    anyVisible = true;
                    break;
                }
            }

            mTitleView.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The views of one subsection, shown or hidden as a group, plus a flag that remembers the last
     * visibility applied.
     */
    static class SubSectionViews {
        private final List<View> mViews;
        /**
         * Starts true, so before any update every subsection counts as visible for its section
         * title.
         */
        private boolean isVisible = true;

        /**
         * Looks up each id once under root and keeps the views in an unmodifiable list.
         */
        SubSectionViews(View root, int ... resIds) {
            List<View> views = new ArrayList<>();
            for (int id: resIds) {
                views.add(root.findViewById(id));
            }
            mViews = Collections.unmodifiableList(views);
        }

        void updateVisibility(boolean visible) {
            // The flag is stored so that SectionViews can read it later without inspecting the
            // views.
            isVisible = visible;

            for (View view : mViews) {
                view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        boolean isVisible() {
            return isVisible;
        }
    }
}
