/*
 * Routes a deep-link URI to a screen of the sportsbook app. The static go lower-cases the URI
 * authority, finds the enum constant whose mValue matches it, and runs that constant's own go with
 * the Navigation and the query parameters. Simple constants post one navigation action on the UI
 * queue and return at once. Constants built with hasCallback start a background request and later
 * report success or failure through a Callback, which the static go turns into page cleanup
 * through handleConditions. Failures go through showError, which shows a dialog keyed by the
 * failing constant and then queues HOME so the user lands on the lobby.
 */
package velnedex.corp.sportsbook.core.navigation;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.YourBet;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzCouponsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.CouponsOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserOverview;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetType;
import velnedex.corp.sportsbook.core.betting.IBetslipModel;
import velnedex.corp.sportsbook.core.betting.YourBetTask;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.Constants;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTabs;
import velnedex.corp.sportsbook.core.reality_check.IRealityCheckManager;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.FetchPicksDataTask;
import velnedex.corp.sportsbook.core.tasks.SingleEventTask;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.WebPresenter;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;
import velnedex.corp.sportsbook.core.ISportsbookView;

/**
 * Each constant pairs a host string with its own go. Constructor arguments are, in order: the host
 * value, whether it is a portal link, an optional array of parameter keys, and whether the outcome
 * is reported through a Callback. Every constant shares the ClientContext captured in the
 * constructor.
 */
public enum DeepLink {

    /**
     * Opens the event list of a single coupon. With the coupons toggle off, the link still counts
     * as handled and lands on the lobby. Without a couponID it reports failure at once and returns
     * false, so the static go shows the error. With a couponID it starts a fetch, returns true,
     * and leaves the final outcome to the callback.
     */
    COUPON("coupon", false, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            if (!mContext.getAppConfigManager().getAppConfig().featureToggles.coupons) {
                navigation.postUIAction("DeepLink.openLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openLobby);
                callback.result(true);
                return true;
            }
            final String couponID = getValue("couponID", parameters);
            if (couponID != null) {
                // A single-coupon link carries no time filter, so fromDeepLink is given null and
                // picks its own default from the context.
                final TimeFilter timefilter = TimeFilter.fromDeepLink(null, mContext);
                final BetBrowserModel.DataDescription description = new BetBrowserModel.DataDescription(couponID, null, null, timefilter, BetBrowserModel.DataDescription.Type.COUPON_EVENTS);
                // The gateway returns a task that has not run yet. The start call at the end of
                // the chain runs the request, and each listener path then calls the callback once.
                mContext.getGateway().getCouponEventsNew(description, couponID, null).setListener(new AbstractBackgroundTask.Listener<CouponsOverview>() {
                    @Override
                    public void onTaskSuccess(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull CouponsOverview s) {
                        // The toggle is read again after the request, so if it was turned off
                        // while the fetch ran, the user is still sent to the lobby rather than to
                        // a coupon page.
                        if (!mContext.getAppConfigManager().getAppConfig().featureToggles.coupons) {
                            navigation.postUIAction("DeepLink.OpenLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openLobby);
                            callback.result(true);
                            return;
                        }

                        // A coupon opens only when it offers at least one filter and still has
                        // alive events. A coupon whose events have all ended fails here, shows
                        // this constant's error and reports false.
                        if (!s.getAvailableFilters().isEmpty() && s.getEvents().hasAliveEvents()) {
                            navigation.postUIAction("DeepLink.OpenBetBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                                // The page description is built inside the posted action, from the
                                // description carried by the fetched overview, so it is created
                                // when the UI queue runs the action and not on the listener's
                                // thread.
                                final BetBrowserModel.PageDescription description = new BetBrowserModel.PageDescription(mContext, s.getDescription(), null, null, 0, true, false);
                                navigation.openBetBrowser(description, BetBrowserModel.OpeningType.DEFAULT);
                            });
                            callback.result(true);
                        } else {
                            DeepLink.showError(navigation, errorMessage());
                            callback.result(false);
                        }
                    }

                    @Override
                    public void onTaskException(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull Exception e) {
                        DeepLink.showError(navigation, errorMessage());
                        callback.result(false);
                    }
                }).start();
                // True here only means the request was started. Success or failure arrives later
                // through the callback, and the static go runs handleConditions only on a true
                // result.
                return true;
            }
            // No couponID means nothing to fetch. The callback gets false and the false return
            // makes the static go show the error for this link.
            callback.result(false);
            return false;
        }
    },

    /**
     * Opens the coupons tab. A sportID narrows it to that sport's coupons. If there is no sportID,
     * the sport has no coupons, or the sport fetch fails, it falls back to the A-Z coupon list
     * through openAZCoupons. The coupons toggle is checked first, as in COUPON.
     */
    COUPONS("coupons", false, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            if (!mContext.getAppConfigManager().getAppConfig().featureToggles.coupons) {
                navigation.postUIAction("DeepLink.OpenLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openLobby);
                callback.result(true);
                return true;
            }

            // getValue lower-cases the key before looking it up, so this reads the map entry
            // "timefilterid". The parameter map must therefore hold lower-case keys.
            final String timeFilterID = getValue("timefilterID", parameters);
            final TimeFilter filter = TimeFilter.fromDeepLink(timeFilterID, mContext);
            // An unknown filter makes validateTimeFilter show the error and send false to the
            // callback. False is returned so the static go also treats the link as failed.
            if (!validateTimeFilter(filter, errorMessage(), navigation, callback)) {
                return false;
            }

            final String sportId = getValue("sportID", parameters);
            if (!Strings.isNullOrEmpty(sportId)) {
                // The "0" id with the SPORT_OVERVIEW_COUPON type describes the per-sport coupon
                // request. It is handed to getCoupons along with the sport id.
                final BetBrowserModel.DataDescription description = new BetBrowserModel.DataDescription("0", null, sportId, filter, BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COUPON);
                new AbstractBackgroundTask<SportsBrowserOverview>(mContext) {
                    @Override
                    protected SportsBrowserOverview requestData() throws Exception {
                        // requestData builds the overview from the first coupon's category id. It
                        // yields null when the sport has no coupons or the first coupon has no
                        // category id, and the task decides how that empty result is reported.
                        final AzCouponsOverview coupons = mContext.getGateway().getCoupons(sportId, description, null);
                        if (!coupons.getCoupons().isEmpty() && coupons.getCoupons().get(0).getCategoryId() != null) {
                            final SportsBrowserOverview.Builder builder = new SportsBrowserOverview.Builder(coupons.getCoupons().get(0).getCategoryId(),
                                    filter, BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COUPON);
                            builder.setCoupons(coupons.getCoupons());
                            return builder.build();
                        }
                        return null;
                    }
                }.setListener(new AbstractBackgroundTask.Listener<SportsBrowserOverview>() {
                    @Override
                    public void onTaskSuccess(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull SportsBrowserOverview s) {
                        if (!mContext.getAppConfigManager().getAppConfig().featureToggles.coupons) {
                            navigation.postUIAction("DeepLink.OpenLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openLobby);
                            callback.result(true);
                            return;
                        }
                        // A sport overview without coupons is not an error. The user is sent to
                        // the A-Z coupon list instead, and that path does the final callback.
                        if (s.getCoupons().isEmpty()) {
                            openAZCoupons(navigation, filter, callback);
                        } else {
                            navigation.postUIAction("DeepLink.OpenBetBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                                final BetBrowserModel.PageDescription description = new BetBrowserModel.PageDescription(mContext, s.getDescription(),
                                        SportsBrowserTabs.SPORT_COUPONS, null, 0, true, false);
                                navigation.openBetBrowser(description, BetBrowserModel.OpeningType.DEFAULT);
                            });
                            callback.result(true);
                        }
                    }

                    @Override
                    public void onTaskException(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull Exception e) {
                        // A failed sport fetch falls back to the A-Z list as well, so only a
                        // failure there reaches the user as an error.
                        openAZCoupons(navigation, filter, callback);
                    }
                }).start();
            } else {
                // With no sportID, or an empty one, the A-Z list opens directly without the
                // per-sport request.
                openAZCoupons(navigation, filter, callback);
            }
            // Reached on both the per-sport path and the A-Z path. The link counts as started
            // whenever the toggle is on and the filter is valid, and the real outcome comes
            // through the callback.
            return true;
        }

        // Loads every coupon for the given filter and, if any come back, opens them on the
        // SPORT_COUPONS tab. It is the shared fallback for COUPONS, and each listener path calls
        // the callback once, with true only when at least one coupon was returned.
        private void openAZCoupons(final Navigation navigation, final TimeFilter filter, final @NotNull Callback callback) {
            final BetBrowserModel.DataDescription description = new BetBrowserModel.DataDescription("0", null, null, filter, BetBrowserModel.DataDescription.Type.AZ_COUPONS);
            mContext.getGateway().getAzCoupons(description, null).setListener(new AbstractBackgroundTask.Listener<AzCouponsOverview>() {

                @Override
                public void onTaskSuccess(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull AzCouponsOverview s) {
                    if (!s.getCoupons().isEmpty()) {
                        navigation.postUIAction("DeepLink.OpenBetBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                            final BetBrowserModel.PageDescription description = new BetBrowserModel.PageDescription(mContext, s.getDescription(),
                                    SportsBrowserTabs.SPORT_COUPONS, null, 0, true, false);
                            navigation.openBetBrowser(description, BetBrowserModel.OpeningType.DEFAULT);
                        });
                        callback.result(true);
                        return;
                    }
                    // When no coupons come back, the lobby is queued, the error dialog is shown,
                    // and the callback gets false, so handleConditions is skipped.
                    navigation.postUIAction("DeepLink.OpenLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openLobby);
                    DeepLink.showError(navigation, errorMessage());
                    callback.result(false);
                }

                @Override
                public void onTaskException(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull Exception e) {
                    // A failed A-Z request ends the same way as an empty result: the lobby is
                    // queued, the error is shown and the callback gets false.
                    navigation.postUIAction("DeepLink.OpenLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openLobby);
                    DeepLink.showError(navigation, errorMessage());
                    callback.result(false);
                }
            }).start();
        }
    },

    /**
     * Opens a competition overview for the first category returned for the horse-racing sport id.
     * No link parameters are read, so any query string is ignored.
     */
    HORSE_RACING("horseracing", false, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            final String sportId = Sports.HorseRacing.id;
            final AbstractBackgroundTask<SportsBrowserOverview> task = new AbstractBackgroundTask<SportsBrowserOverview>(mContext) {

                @Override
                protected SportsBrowserOverview requestData() throws Exception {
                    // getDeepLinkSport returns the categories of the sport. Only the first one is
                    // used, and a null or empty list makes requestData yield null.
                    final List<Category> categories = mContext.getGateway().getDeepLinkSport(sportId);
                    if (!CollectionUtils.nullOrEmpty(categories)) {
                        final Category firstSport = categories.get(0);
                        final String categoryId = firstSport.getId();
                        // No time filter is set for this overview, and the type is always
                        // SPORT_OVERVIEW_COMPETITION. The builder also receives the sport id and
                        // the category name so the page header can be built from them.
                        final SportsBrowserOverview.Builder builder = new SportsBrowserOverview.Builder(categoryId, null, BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION);
                        builder.setSportId(sportId);
                        builder.setName(firstSport.getName());
                        return builder.build();
                    }
                    return null;
                }
            };

            task.setListener(new AbstractBackgroundTask.Listener<SportsBrowserOverview>() {

                @Override
                public void onTaskSuccess(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull SportsBrowserOverview s) {
                    final BetBrowserModel.DataDescription description = s.getDescription();
                    navigation.postUIAction("DeepLink.OpenBetBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                        final BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mContext, description)
                                .setFromAZ(false);
                        navigation.openBetBrowser(pageDescription, BetBrowserModel.OpeningType.DEFAULT);
                    });
                    callback.result(true);
                }

                @Override
                public void onTaskException(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull Exception e) {
                    DeepLink.showError(navigation, errorMessage());
                    callback.result(false);
                }
            });
            // The listener is attached to the task before it is started here. The true return
            // means the request is under way, and the callback carries the real outcome.
            task.start();
            return true;
        }
    },

    /**
     * Constants without a callback post one UI action and return true at once. The static go then
     * runs handleConditions straight away, before the posted action has run.
     */
    DOCUMENT_UPLOAD("docupload", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.DocUpload", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openDocumentUpload);
            return true;
        }
    },

    PROMOTION_PAGE("promotions", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            getValue("bonusID", parameters);
            final String promotionID = getValue("promotionID", parameters);
            // promotionID is null when the link has no such parameter. It is passed on unchanged
            // and captured by the lambda that runs on the UI queue.
            navigation.postUIAction("DeepLink.Promotions", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPromotions(promotionID));
            return true;
        }
    },
    /**
     * Portal constants (second constructor argument true) open a web portal page through
     * openPortal with a fixed PortalPath. isPortalDeepLinkByHost reports these hosts as portal
     * links.
     */
    MODERN_SLAVERY_POLICY("modernslaverypolicy", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.ModernSlaveryPolicy", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.MODERN_SLAVERY));
            return true;
        }
    },

    CASHIER("cashier", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.Cashier", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.DEPOSIT_FUNDS));
            return true;
        }
    },

    WITHDRAWAL("withdrawal", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.Withdrawal", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.WITHDRAWAL));
            return true;
        }
    },

    TRANSACTION_HISTORY("transactionhistory", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.TransactionHistory", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.TRANSACTION_HISTORY));
            return true;
        }
    },

    BONUS_INFO("bonusinfo", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.bonusinfo", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.BONUS_HISTORY));
            return true;
        }
    },

    BET_RESPONSIBLY("betresponsibly", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            // Unlike the other portal links, the path comes from the brand configuration and is
            // resolved with the client context. Because the call sits inside the lambda, it is
            // evaluated only when the UI queue runs the action.
            navigation.postUIAction("DeepLink.betresponsibly", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                    () -> navigation.openPortal(CoreConfig.getInstance().getConfig().getPortalConfig().getResponsibleGamingPath(mContext)));
            return true;
        }
    },

    RESPONSIBLE_GAMBLING("responsiblegambling", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.responsiblegambling", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.PLAY_RESPONSIBLY));
            return true;
        }
    },

    DEPOSIT_LIMITS("depositlimits", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.depositlimits", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.DEPOSIT_LIMITS));
            return true;
        }
    },

    ACCOUNT_COOL_OFF("accountcooloff", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.accountcooloff", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.ACCOUNT_COOL_OFF));
            return true;
        }
    },

    SELF_EXCLUSION("selfexclusion", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.selfexclusion", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.SELF_EXCLUSION));
            return true;
        }
    },

    REALITY_CHECK("realitycheck", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.realitycheck", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.REALITY_CHECK));
            return true;
        }
    },

    ACCOUNT_CLOSURE("accountclosure", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.accountclosure", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.ACCOUNT_CLOSURE));
            return true;
        }
    },

    TERMS_AND_CONDITIONS("termsandconditions", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.termsandconditions", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.TERMS_CONDITIONS));
            return true;
        }
    },

    SPORTS_RULES("sportsrules", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.sportsrules", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.BETTING_RULES));
            return true;
        }
    },

    PRIVACY_POLICY("privacypolicy", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.privacypolicy", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.PRIVACY_POLICY));
            return true;
        }
    },

    COOKIE_POLICY("cookiepolicy", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.cookiepolicy", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.COOKIE_POLICY));
            return true;
        }
    },

    BONUS_RULES("bonusrules", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.bonusrules", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.BONUS_RULES));
            return true;
        }
    },

    /**
     * The registration link is refused for partially authorized users: false is returned without a
     * dialog of its own, and the static go then shows REGISTRATION's error.
     */
    REGISTRATION("registration", true, new String[]{"bonusCode"}, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            if (mContext.getAuthorization().isAuthorizedPartially()) {
                return false;
            }

            final String bonusCode = getValue("bonusCode", parameters);

            if (!Strings.isNullOrEmpty(bonusCode)) {
                // A non-empty bonusCode is written to local storage before the registration page
                // opens. A missing or empty code leaves local storage as it is.
                mContext.getLocalStorage().writeRegistrationBonusCode(bonusCode);
            }

            navigation.postUIAction("DeepLink.Registration", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.REGISTRATION));
            return true;
        }
    },

    /**
     * Refused for partially authorized users in the same way as REGISTRATION. Otherwise it opens
     * the forgotten-password portal page.
     */
    FORGOT_PASSWORD("forgotpassword", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            if (mContext.getAuthorization().isAuthorizedPartially()) {
                return false;
            }
            navigation.postUIAction("DeepLink.forgotpassword", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.FORGOT_PASSWORD));
            return true;
        }
    },

    HISTORY("history", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.history", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openUserHistoryMenu);
            return true;
        }
    },

    /**
     * Flagged as a portal link, although it opens through openCasinoHistory rather than
     * openPortal, so isPortalDeepLinkByHost still counts it as a portal host.
     */
    CASINO_HISTORY("casinohistory", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.casinohistory", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openCasinoHistory);
            return true;
        }
    },

    ACCOUNT_PAGE("account", true, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.Account", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openPortal(PortalPath.PERSONAL_DETAILS));
            return true;
        }
    },

    HOME("home", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.postUIAction("DeepLink.OpenLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION, navigation::openLobby);
            return true;
        }
    },

    CASINO_LOBBY("casinolobby", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            // Opens the lobby on its casino tab. The same Navigation method that HOME calls with
            // no arguments is called here with a tab and a flag.
            navigation.postUIAction("DeepLink.CasinoLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openLobby(LobbyTabs.CASINO, true));
            return true;
        }
    },

    LIVE_CASINO_PAGE("livecasino", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            // A null AppConfig is treated like a disabled feature. This constant's error is shown
            // and false is returned, with no callback because hasCallback is false.
            final AppConfig appConfig = mContext.getAppConfigManager().getAppConfig();
            if (appConfig != null && appConfig.features.casino.enableLiveCasino) {
                navigation.postUIAction("DeepLink.LiveCasino", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openLobby(LobbyTabs.LIVE_CASINO, true));
                return true;
            } else {
                DeepLink.showError(navigation, errorMessage());
                return false;
            }
        }
    },

    /**
     * The A-Z sports list with an optional time filter. An unresolvable filter returns false
     * without a dialog here, so the error comes from the static go, keyed by AZ.
     */
    AZ("az", false, new String[]{"timefilterID"}, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            final String timefilterID = getValue("timefilterID", parameters);
            final TimeFilter filter = TimeFilter.fromDeepLink(timefilterID, mContext);
            if (filter == null) {
                return false;
            }

            // The "0" id with the AZ_SPORTS type describes the whole A-Z sports list and not a
            // single sport.
            final BetBrowserModel.DataDescription description = new BetBrowserModel.DataDescription("0", null, null, filter, BetBrowserModel.DataDescription.Type.AZ_SPORTS);
            navigation.postUIAction("DeepLink.OpenBetBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                final BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mContext, description, SportsBrowserTabs.AZ_SPORTS, null, 0, true, false);
                navigation.openBetBrowser(pageDescription, BetBrowserModel.OpeningType.DEFAULT);
            });
            return true;
        }
    },

    /**
     * Opens the overview of one sport, with an optional time filter and view. sportID is required.
     * Its absence reports false through the callback and returns false.
     */
    SPORT("sport", false, new String[]{"sportID", "timefilterID", "view"}, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            final String sportId = getValue("sportID", parameters);
            if (sportId != null) {
                TimeFilter filter = TimeFilter.ALL;
                // Virtual sports and animal racing always use TimeFilter.ALL and ignore
                // timefilterID. A horse-racing link with timefilterID set still opens with ALL.
                // Other sports resolve the filter from the link, and a failed resolution is
                // rejected just below.
                if (!Sports.isVirtualSport(sportId) && !Sports.getSport(sportId).isAnimalRacing) {
                    final String timefilterID = getValue("timefilterID", parameters);
                    filter = TimeFilter.fromDeepLink(timefilterID, mContext);
                }
                if (!validateTimeFilter(filter, errorMessage(), navigation, callback)) {
                    return false;
                }
                // The view parameter, which may be null, is resolved together with the sport id. A
                // null type means the view does not fit this sport, and the link fails before any
                // request is made.
                final BetBrowserModel.DataDescription.Type view = BetBrowserModel.getSportOverviewType(getValue("view", parameters), sportId);
                if (view == null) {
                    DeepLink.showError(navigation, errorMessage());
                    callback.result(false);
                    return false;
                }

                // Copied into a final variable because filter is reassigned above and the
                // anonymous listener can only capture effectively final locals.
                final TimeFilter finalFilter = filter;
                new AbstractBackgroundTask<Category>(mContext) {
                    @Override
                    protected Category requestData() throws Exception {
                        // Only the first category returned for the sport is used. An empty or null
                        // list yields null.
                        final List<Category> categories = mContext.getGateway().getDeepLinkSport(sportId);
                        if (!CollectionUtils.nullOrEmpty(categories)) {
                            return categories.get(0);
                        }
                        return null;
                    }
                }.setListener(new AbstractBackgroundTask.Listener<Category>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Category category) {
                        final String categoryId = category.getId();
                        // The overview is keyed by the category id from the server, not by the
                        // link's sportID. The sport id and name are added afterwards so the
                        // description is complete.
                        final SportsBrowserOverview.Builder builder = new SportsBrowserOverview.Builder(categoryId, finalFilter, view);
                        builder.setSportId(sportId);
                        builder.setName(category.getName());

                        final BetBrowserModel.DataDescription dataDescription = builder.build().getDescription();
                        navigation.postUIAction("DeepLink.OpenBetBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                            final BetBrowserModel.PageDescription description = new BetBrowserModel.PageDescription(mContext, dataDescription)
                                    .setFromAZ(false);
                            // Whether the sport has event groups is copied from the fetched
                            // category onto the page description before the bet browser opens.
                            description.setSportHasGroups(category.hasEventGroups());
                            navigation.openBetBrowser(description, BetBrowserModel.OpeningType.DEFAULT);
                        });
                        callback.result(true);
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                        DeepLink.showError(navigation, errorMessage());
                        callback.result(false);
                    }
                }).start();
                return true;
            } else {
                DeepLink.showError(navigation, errorMessage());
                callback.result(false);
            }
            // Reached only when sportID is missing. The error and the callback were already
            // handled in the else branch above.
            return false;
        }
    },

    /**
     * Opens a competition from its category id. The host is "category" and the key is looked up as
     * "categoryid". The fetched category decides between a sport overview, an event-groups page
     * and a competition overview.
     */
    COMPETITION("category", false, new String[]{"categoryId"}, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            final String categoryID = getValue("categoryId", parameters);
            if (categoryID != null) {
                final String timefilterID = getValue("timefilterID", parameters);
                final TimeFilter filter = TimeFilter.fromDeepLink(timefilterID, mContext);
                if (!validateTimeFilter(filter, errorMessage(), navigation, callback)) {
                    return false;
                }

                final AbstractBackgroundTask<Category> requestSportTask = new AbstractBackgroundTask<Category>(mContext) {
                    @Override
                    protected Category requestData() throws Exception {
                        // Only the first category returned for the id is used. A null or empty
                        // list becomes a null category.
                        final List<Category> categories = mContext.getGateway().getDeepLinkCategory(categoryID);
                        final Category category = CollectionUtils.nullOrEmpty(categories) ? null : categories.get(0);
                        // A category whose event, live, outright and special counts are all zero
                        // is treated the same as a missing one, and requestData returns null.
                        if (category == null ||
                                (category.getEventsCount() == 0 && category.getLiveEventsCount() == 0 && category.getOutrightEventsCount() == 0
                                        && category.getSpecialEventsCount() == 0)) {
                            return null;
                        }

                        // If the category itself has no event groups, the flag is taken from its
                        // parent sport, fetched by the category's sport id. If that lookup returns
                        // nothing, the flag stays as it was.
                        if (!category.hasEventGroups()) {
                            final List<Category> parentCategories = mContext.getGateway().getDeepLinkSport(category.getSportId());
                            final Category parentCategory = CollectionUtils.nullOrEmpty(parentCategories) ? null : parentCategories.get(0);
                            if (parentCategory != null) {
                                category.setHasEventGroups(parentCategory.hasEventGroups());
                            }
                        }

                        return category;
                    }

                    @Override
                    public String getId() {
                        // The task id combines the constant name and the requested id. A
                        // categoryId of 42 gives "COMPETITION42".
                        return COMPETITION.name() + categoryID;
                    }
                };

                requestSportTask.setListener(new AbstractBackgroundTask.Listener<Category>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Category category) {
                        // There are two shapes of result. A sport-level category whose id equals
                        // the requested one, or any animal-racing category, opens a sport
                        // overview. Anything else is treated as a parent whose children must
                        // contain the requested competition.
                        if ((category.getType() == Category.Type.SPORT && category.getId().equals(categoryID)) || category.getSport().isAnimalRacing) {
                            final BetBrowserModel.DataDescription.Type overviewType = BetBrowserModel.getSportOverviewType(getValue("view", parameters), category.getSportId());
                            if (overviewType != null) {
                                final BetBrowserModel.DataDescription description = new BetBrowserModel.DataDescription(category.getId(), category.getName(), category.getSportId(), filter, overviewType);
                                navigation.postUIAction("DeepLink.OpenBetBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                                    final BetBrowserModel.PageDescription pageDescription = new BetBrowserModel.PageDescription(mContext, description);
                                    pageDescription.setSportHasGroups(category.hasEventGroups());
                                    navigation.openBetBrowser(pageDescription, BetBrowserModel.OpeningType.DEFAULT);
                                    // Here the callback runs inside the posted action, so success,
                                    // and with it handleConditions, is reported only after the bet
                                    // browser has been opened on the UI queue.
                                    callback.result(true);
                                });
                            } else {
                                DeepLink.showError(navigation, errorMessage());
                                callback.result(false);
                            }
                        } else {
                            // The requested id is searched among the children. The first child
                            // with an equal id is used, and if none matches the link fails below.
                            final List<Category> children = category.getChildren();
                            Category mainCat = null;

                            if (!children.isEmpty()) {
                                for (final Category cat : children) {
                                    if (cat.getId().equals(categoryID)) {
                                        mainCat = cat;
                                        break;
                                    }
                                }

                                if (mainCat != null) {
                                    // The event-groups check reads the parent's flag, which may
                                    // have been filled from the sport in requestData. When it is
                                    // set, the event-groups page opens for the child id and the
                                    // callback gets true at once.
                                    if (category.hasEventGroups()) {
                                        final String catId = mainCat.getId();
                                        navigation.postUIAction("DeepLink.OpenEventGroups", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openEventGroups(catId, null));
                                        callback.result(true);
                                    } else {
                                        // The overview type comes from the view parameter and the
                                        // child's sport. A null type fails the link with this
                                        // constant's error.
                                        final BetBrowserModel.DataDescription.Type overviewType = BetBrowserModel.getMEVOverviewType(getValue("view", parameters), mainCat.getSport());
                                        if (overviewType != null) {
                                            BetBrowserModel.DataDescription description;
                                            BetBrowserModel.PageDescription pageDescription;
                                            // For virtual sports, the description id is the fixed
                                            // "VIRTUAL_SPORTS" and the requested category is
                                            // passed as a Section. Other sports use the requested
                                            // id and the child's name directly.
                                            if (Sports.isVirtualSport(category.getSport().id)) {
                                                description = new BetBrowserModel.DataDescription("VIRTUAL_SPORTS", mainCat.getSportName(), mainCat.getSportId(), filter, overviewType, false, true);
                                                final VirtualSportsOverview.Section result = new VirtualSportsOverview.Section(categoryID);
                                                pageDescription = new BetBrowserModel.PageDescription(mContext, description, result).setFromAZ(false);
                                            } else {
                                                description = new BetBrowserModel.DataDescription(categoryID, mainCat.getName(), mainCat.getSportId(), filter, overviewType, false, true);
                                                pageDescription = new BetBrowserModel.PageDescription(mContext, description).setFromAZ(false);
                                            }
                                            navigation.postUIAction("DeepLink.OpenBetBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                                                navigation.openBetBrowser(pageDescription, BetBrowserModel.OpeningType.DEFAULT);
                                                // As in the sport branch, success is reported from
                                                // inside the UI action, after the page has opened.
                                                callback.result(true);
                                            });
                                        } else {
                                            DeepLink.showError(navigation, errorMessage());
                                            callback.result(false);
                                        }
                                    }
                                } else {
                                    // The category had children, but none with the requested id.
                                    DeepLink.showError(navigation, errorMessage());
                                    callback.result(false);
                                }
                            } else {
                                // A category that is neither the requested sport nor an
                                // animal-racing one, and has no children, cannot lead to a page.
                                DeepLink.showError(navigation, errorMessage());
                                callback.result(false);
                            }
                        }
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                        DeepLink.showError(navigation, errorMessage());
                        callback.result(false);
                    }
                });
                requestSportTask.start();
                return true;
            } else {
                DeepLink.showError(navigation, errorMessage());
                callback.result(false);
            }
            return false;
        }
    },

    /**
     * Opens one event, optionally on a market group. eventID is required. marketGroupID is read
     * but may be null and is passed on unchanged.
     */
    EVENT("event", false, new String[]{"eventID", "marketGroupID"}, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            final String eventID = getValue("eventID", parameters);
            final String marketGroupID = getValue("marketGroupID", parameters);
            if (eventID != null) {
                // An event already in the local events storage opens without a request, with
                // OpeningType.DEFAULT. The callback gets true straight away.
                final Event event = mContext.getEventsStorage().getEvent(eventID);
                if (event != null) {
                    navigation.postUIAction("DeepLink.Event", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                            () -> navigation.openSingleEvent(event, Collections.singletonList(eventID), marketGroupID, null, BetBrowserModel.OpeningType.DEFAULT, false));
                    callback.result(true);
                } else {
                    // An event not cached locally is fetched by id. On success it opens with
                    // OpeningType.NEXT, and the event list holds only the fetched event's id.
                    new SingleEventTask(mContext, eventID, null, null).setListener(new AbstractBackgroundTask.Listener<Event>() {
                        @Override
                        public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Event event) {
                            navigation.postUIAction("DeepLink.Event", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                                    () -> navigation.openSingleEvent(event, Collections.singletonList(event.getId()), marketGroupID, null,
                                            BetBrowserModel.OpeningType.NEXT, false));
                            callback.result(true);
                        }

                        @Override
                        public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                            DeepLink.showError(navigation, errorMessage());
                            callback.result(false);
                        }
                    }).start();
                }
                return true;
            }
            callback.result(false);
            return false;
        }
    },

    /**
     * Opens the event that contains a market. The event is always fetched by market id, and
     * marketID is passed to openSingleEvent with the last flag true and no market group.
     */
    MARKET("market", false, new String[]{"marketID"}, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            final String marketID = getValue("marketID", parameters);
            if (marketID != null) {
                new SingleEventTask(mContext, null, marketID, null).setListener(new AbstractBackgroundTask.Listener<Event>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Event event) {
                        navigation.postUIAction("DeepLink.Market", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                                () -> navigation.openSingleEvent(event, Collections.singletonList(event.getId()), null, marketID, BetBrowserModel.OpeningType.DEFAULT, true));
                        callback.result(true);
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                        DeepLink.showError(navigation, errorMessage());
                        callback.result(false);
                    }
                }).start();
                return true;
            }
            callback.result(false);
            return false;
        }
    },

    /**
     * Opens the event that contains a selection. The event is fetched by selection id, and the id
     * is passed through the openSingleEvent overload that takes a selection.
     */
    SELECTION("selection", false, new String[]{"selectionID"}, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nonnull Callback callback) {
            final String selectionID = getValue("selectionID", parameters);
            if (selectionID != null) {
                new SingleEventTask(mContext, null, null, selectionID).setListener(new AbstractBackgroundTask.Listener<Event>() {
                    @Override
                    public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Event event) {
                        navigation.postUIAction("DeepLink.Selection", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                                () -> navigation.openSingleEvent(event, Collections.singletonList(event.getId()), null, null, selectionID,
                                        BetBrowserModel.OpeningType.DEFAULT, true));
                        callback.result(true);
                    }

                    @Override
                    public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                        DeepLink.showError(navigation, errorMessage());
                        callback.result(false);
                    }
                }).start();
                return true;
            }
            callback.result(false);
            return false;
        }
    },

    /**
     * Puts the linked selections on the betslip, sets the placement mode and stake, and opens the
     * betslip. selectionIds and betType are required. stake and systemType are optional, but
     * SYSTEM mode needs a system type that resolves.
     */
    ADD_TO_BETSLIP("addtobetslip", false, new String[]{"selectionIds", "stake", "betType", "systemType"}, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            // getValues splits every value on commas. selectionIds=11,12&selectionIds=13 gives
            // [11, 12, 13].
            final List<String> ids = getValues("selectionIds", parameters);
            if (ids != null) {
                final String betTypeStr = getValue("betType", parameters);
                if (betTypeStr != null) {
                    // An unknown betType key fails the link before any request is made.
                    final BetPlacementMode mode = BetPlacementMode.byKey(betTypeStr);
                    if (mode == null) {
                        DeepLink.showError(navigation, errorMessage());
                        callback.result(false);
                        return false;
                    }
                    final String stakeString = getValue("stake", parameters);
                    // The stake starts as INVALID_STAKE. A missing or unparsable stake keeps that
                    // value, and the range checks later replace it with the user's default stake,
                    // or leave a system stake unset.
                    BigDecimal stake = Constants.INVALID_STAKE;

                    if (stakeString != null) {
                        try {
                            stake = new BigDecimal(stakeString);
                        } catch (NumberFormatException e) {
                            // Do nothing, invalid stake will be set
                        }
                    }

                    // The user's default stake is read now, when the link is handled. It is the
                    // fallback for single and acca stakes that fall outside the allowed range.
                    final BigDecimal userStake = mContext.getUserDataManager().getSettings().getDefaultStake();

                    final IBetslipModel betslip = mContext.getBetslip();

                    String systemTypeStr = getValue("systemType", parameters);
                    // The comparison ignores case, so "Double" and "TREBLE" are both sent to
                    // BetType lookup as "acca". Other keys are passed unchanged.
                    if ("double".equalsIgnoreCase(systemTypeStr) || "treble".equalsIgnoreCase(systemTypeStr)) {
                        systemTypeStr = "acca";
                    }

                    // An absent systemType stays null. An unknown key also gives null, as far as
                    // typeByDeeplinkKey returns it.
                    final BetType systemType = (systemTypeStr == null) ? null : BetType.typeByDeeplinkKey(systemTypeStr);

                    // SYSTEM mode needs a system type that resolved. Without one the link fails
                    // with this constant's error and the callback gets false.
                    if (mode == BetPlacementMode.SYSTEM && systemType == null) {
                        DeepLink.showError(navigation, errorMessage());
                        callback.result(false);
                        return false;
                    }

                    // Copied into a final variable because stake is reassigned in the parse step
                    // and the anonymous classes below must capture effectively final values.
                    final BigDecimal finalStake = stake;
                    // The fetch gets a set, so repeated ids in the link are sent once. The size
                    // check below compares against that set.
                    final Set<String> uniqueIds = new HashSet<>(ids);
                    final FetchPicksDataTask task = new FetchPicksDataTask(mContext, uniqueIds);
                    task.setListener(new AbstractBackgroundTask.Listener<FetchPicksDataTask.Result>() {
                        @Override
                        public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull FetchPicksDataTask.Result result) {
                            final List<Bet> picks = result.picksList;
                            // Every requested id must come back as a pick. An empty result, or any
                            // difference from the number of distinct ids in the link, counts as a failure.
                            if (picks.isEmpty() || picks.size() != uniqueIds.size()) {
                                DeepLink.showError(navigation, errorMessage());
                                callback.result(false);
                            } else if (navigation != null) {
                                navigation.postUIAction("DeepLink.AddBetslip", ISportsbookView.ACTION_PRIORITY_NAVIGATION, new Runnable() {
                                    @Override
                                    public void run() {
                                        // When the slip already has entries, they are unpicked
                                        // first. Each linked pick is then picked again if the slip
                                        // already holds its id, and added otherwise, so only the
                                        // linked selections end up picked.
                                        if (betslip.size() > 0) {
                                            betslip.unpickAll();
                                            for (final Bet bet : picks) {
                                                if (betslip.containsID(bet.getId())) {
                                                    betslip.pick(bet.getId(), true);
                                                } else {
                                                    betslip.add(bet);
                                                }
                                            }
                                        } else {
                                            // On an empty slip all picks are added in one call, in
                                            // the order the fetch returned them.
                                            betslip.add(picks.toArray(new Bet[0]));
                                        }

                                        // The size is checked again after adding. If the slip is
                                        // still empty, this constant's error is shown and the
                                        // callback gets false.
                                        if (betslip.size() > 0) {
                                            // The cases fall through on purpose. SYSTEM with
                                            // enough picks uses multiples mode. With too few it
                                            // drops to the ACCA case, whose test also reads
                                            // mode.mMinNumber, so it fails again and ends in
                                            // single mode. ACCA with too few picks likewise ends
                                            // in single mode.
                                            switch (mode) {
                                                case SYSTEM:
                                                    if (mode.mMinNumber <= betslip.size()) {
                                                        applyMultiplesMode();
                                                        break;
                                                    }
                                                case ACCA:
                                                    if (mode.mMinNumber <= betslip.size()) {
                                                        applyAccaMode();
                                                        break;
                                                    }
                                                case SINGLE:
                                                    applySingleMode();
                                                    break;
                                                default:
                                                    break;
                                            }

                                            // The betslip opens and success is reported before
                                            // state() is called on the slip.
                                            navigation.openBetslip(null);
                                            callback.result(true);
                                            mContext.getBetslip().state();
                                        } else {
                                            DeepLink.showError(navigation, errorMessage());
                                            callback.result(false);
                                        }
                                    }

                                    // Single mode applies one stake to every id from the link, as
                                    // written there, including duplicates that the fetch sent only
                                    // once.
                                    private void applySingleMode() {
                                        betslip.setBetPlacementMode(BetPlacementMode.SINGLE);
                                        betslip.setBetStake(getStakeValue(), ids.toArray(new String[ids.size()]));
                                    }

                                    private void applyAccaMode() {
                                        betslip.setBetPlacementMode(BetPlacementMode.ACCA);
                                        // Acca mode keeps the current combo and changes only its
                                        // stake, which is checked against the single-stake range
                                        // by getStakeValue.
                                        betslip.setStakeCombo(betslip.stakeCombo().setStake(getStakeValue()));
                                    }

                                    private void applyMultiplesMode() {
                                        betslip.setBetPlacementMode(BetPlacementMode.SYSTEM);
                                        // A system stake is used only if the slip offers the
                                        // system type and the stake lies between that type's
                                        // minimum and MAX_STAKE, both ends included.
                                        final boolean systemStakeIsValid = systemType != null &&
                                                betslip.containsSystemType(systemType) &&
                                                finalStake.compareTo(betslip.stakeMinimalSystem(systemType)) >= 0 &&
                                                finalStake.compareTo(Constants.MAX_STAKE) <= 0;
                                        if (systemStakeIsValid) {
                                            betslip.setSystemStake(systemType, betslip.getSystemStake(systemType).setStake(finalStake));
                                        } else if (systemType != null && stakeString != null) {
                                            DeepLink.showError(navigation, errorMessage());
                                        }
                                    }

                                    // Returns the link's stake if it lies between the minimal
                                    // single stake and MAX_STAKE, both ends included, and the
                                    // user's default otherwise. With a minimum of 0.10, stake=5 is
                                    // kept (if within MAX_STAKE) and stake=0.05 falls back to the
                                    // default stake.
                                    private BigDecimal getStakeValue() {
                                        final boolean singleStakeIsValid = finalStake.compareTo(betslip.stakeMinimalSingle()) >= 0 &&
                                                finalStake.compareTo(Constants.MAX_STAKE) <= 0;
                                        return singleStakeIsValid ? finalStake : userStake;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception e) {
                            DeepLink.showError(navigation, errorMessage());
                            callback.result(false);
                        }
                    });
                    task.start();
                    return true;
                } else {
                    // A missing betType fails the link with this constant's error.
                    DeepLink.showError(navigation, errorMessage());
                    callback.result(false);
                }
            } else {
                // Without selectionIds only the callback is told. The false return then makes the
                // static go show the error.
                callback.result(false);
            }

            return false;
        }
    },

    /**
     * Checks a bet-builder selection for one event through YourBetTask and then opens the bet
     * builder with it. eventID and selectionIds are required. The stake is passed on as the raw
     * string from the link.
     */
    ADD_TO_BETBUILDER("addtobetbuilder", false, new String[]{"eventID", "selectionIds", "stake"}, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            final String eventID = getValue("eventID", parameters);
            final List<String> ids = getValues("selectionIds", parameters);

            if (eventID != null && ids != null) {
                final String stakeString = getValue("stake", parameters);
                // LinkedHashSet keeps the link's order and drops repeated ids. Selections 5,7,5
                // become {5, 7}, and the same set is sent to the task and to the builder.
                final Set<String> selections = new LinkedHashSet<>(ids);
                final YourBetTask task = new YourBetTask(mContext, eventID, selections);
                task.setListener(new AbstractBackgroundTask.Listener<YourBet>() {
                    @Override
                    public void onTaskSuccess(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull YourBet yourBet) {
                        // The fetched YourBet is not used here. The builder receives the event id,
                        // the selection set and the stake string, which may be null.
                        navigation.postUIAction("DeepLink.add_to_bet_builder", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                                () -> navigation.openBetBuilder(eventID, selections, stakeString));
                        callback.result(true);
                    }

                    @Override
                    public void onTaskException(final @Nonnull AbstractBackgroundTask.ResultType resultType, final @Nonnull Exception e) {
                        DeepLink.showError(navigation, errorMessage());
                        callback.result(false);
                    }
                });
                task.start();
            } else {
                DeepLink.showError(navigation, errorMessage());
                callback.result(false);
            }
            // True is returned on every path, after success and after either error branch, so the
            // static go never adds an error of its own for this link and relies on the callback.
            return true;
        }
    },

    /**
     * Opens the link parameter in the in-app browser. A link that fails isUrlValid returns false,
     * and the static go shows the error.
     */
    OPEN_IN_APP_BROWSER("inapp", true, new String[]{"link"}, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            final String link = getValue("link", parameters);
            if (mContext.getClientUtils().isUrlValid(link)) {
                navigation.postUIAction("DeepLink.OpenInAppBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openBrowser(link));
                return true;
            }
            return false;
        }
    },

    OPEN_IN_APP_BROWSER_AUTH("inapp_auth", true, new String[]{"link"}, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            final String link = getValue("link", parameters);
            if (mContext.getClientUtils().isUrlValid(link)) {
                // Besides passing isUrlValid, the link must turn into a URI and be allowed in the
                // internal authenticated browser. If not, false is returned and nothing opens.
                final URI uri = WebPresenter.createURI(mContext, link);
                if (uri != null && WebPresenter.allowToOpenInInternalAuthBrowser(mContext, uri)) {
                    navigation.postUIAction("DeepLink.OpenInAppBrowser", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                            () -> navigation.openPortal(PortalPath.IN_APP_WITH_AUTH, link));
                    return true;
                }
            }
            return false;
        }
    },

    MY_BETS("mybets", false, new String[]{"filter"}, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            final String filter = getValue("filter", parameters);
            if (filter != null) {
                // The filter is upper-cased in the default locale before the tab lookup, so
                // filter=open is looked up as "OPEN".
                final MyBetsTabs tab = MyBetsTabs.tabFromKey(filter.toUpperCase());
                if (tab != null) {
                    navigation.postUIAction("DeepLink.MyBets", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openDashboard(tab));
                    return true;
                }
            }
            // Missing or unknown filter: open the default tab
            navigation.postUIAction("DeepLink.MyBets", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> navigation.openDashboard(MyBetsTabs.OPEN));
            return true;
        }
    },

    /**
     * Opens the details of one placed bet. The key is looked up as "placedbetid". Without a bet id
     * the callback gets false and false is returned.
     */
    MY_BETS_DETAIL("mybetdetails", false, new String[]{"PlacedBetID"}, true) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @NotNull Callback callback) {
            final String betId = getValue("PlacedBetID", parameters);
            if (betId != null) {
                if (mContext.getAuthorization().isAuthorizedPartially()) {
                    navigation.postUIAction("DeepLink.MyBetDetails", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                            () -> navigation.openDashboardDetails(betId, true));
                } else {
                    navigation.postUIAction("DeepLink.MyBetDetails", ISportsbookView.ACTION_PRIORITY_NAVIGATION,
                            () -> navigation.openDashboardDetails(betId, true));
                    callback.result(true);
                }
                return true;
            }
            callback.result(false);
            return false;
        }
    },

    MORE("more", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            // MORE, CONTACT_US and FAQ call Navigation directly instead of posting a UI action, so
            // they run on whatever thread handles the link.
            navigation.openMore(false);
            return true;
        }
    },

    CONTACT_US("contactus", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.openContactUsDialog();
            return true;
        }
    },

    FAQ("help", false, false) {
        @Override
        boolean go(final Navigation navigation, final Map<String, List<String>> parameters, final @Nullable Callback callback) {
            navigation.openFAQ();
            return true;
        }
    },

    /**
     * Opens Fives when the feature is enabled in the app config. A null config manager, a null
     * config or a disabled feature all end in this constant's error.
     */
    FIVES("fives", false, false) {
        @Override
        boolean go(Navigation navigation, Map<String, List<String>> parameters, @Nullable Callback callback) {
            final AppConfigManager appConfigManager = mContext.getAppConfigManager();
            if (appConfigManager != null) {
                final AppConfig appConfig = appConfigManager.getAppConfig();
                if (appConfig != null && appConfig.features.fives.enable) {
                    // The tracking event is sent before the screen is opened, and only on the
                    // enabled path.
                    TrackDispatcher.IMPL.onOpenFivesFromDeepLink();
                    navigation.openFives(mContext);
                    return true;
                }
            }

            DeepLink.showError(navigation, errorMessage());
            // hasCallback is false for this constant, so the static go passes a null callback and
            // this null check skips it.
            if (callback != null) {
                callback.result(false);
            }
            return false;
        }
    };

    /**
     * The lower-case host string matched against the URI authority. The values are distinct across
     * constants, so at most one constant matches a host.
     */
    @Nonnull
    public final String mValue;
    /**
     * The declared parameter names as an unmodifiable set. Duplicates collapse, and it is empty
     * for constants built with the three-argument constructor.
     */
    final Set<String> mParametersKeys;
    /**
     * The shared client context used by every go for config, gateway, storage and betslip access.
     */
    final IClientContext mContext;
    /**
     * True for links that isPortalDeepLinkByHost should report as portal links.
     */
    public final boolean isPortal;
    /**
     * When true, the static go passes a non-null Callback and runs handleConditions only when that
     * callback gets true. When false, it passes null and runs handleConditions as soon as go
     * returns true.
     */
    public final boolean hasCallback;

    /**
     * Returns true when the link was handled or its request was started, and false when it was
     * rejected. Callback constants must eventually call the callback, and false makes the static
     * go show an error.
     */
    abstract boolean go(Navigation navView, Map<String, List<String>> parameters, @Nullable Callback callback);

    /**
     * For links that declare no parameter keys; it passes an empty key array to the full
     * constructor.
     */
    DeepLink(@Nonnull final String value, final boolean portal, final boolean hasCallback) {
        this(value, portal, Strings.EMPTY_ARRAY, hasCallback);
    }

    DeepLink(@Nonnull final String value, final boolean portal, @Nonnull final String[] parametersKeys, final boolean hasCallback) {
        mValue = value;
        mParametersKeys = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(parametersKeys)));
        // Enum constants are built during class initialization, so ClientContext.getInstance must
        // already return the live context when DeepLink is first used. Every constant keeps that
        // instance.
        mContext = ClientContext.getInstance();
        isPortal = portal;
        this.hasCallback = hasCallback;
    }

    @Nullable
    final List<String> getValues(@Nonnull final String key, @Nonnull final Map<String, List<String>> parameters) {
        // Keys are lower-cased before the lookup, so callers must store lower-case keys. A missing
        // key gives null, while a present key with an empty list gives an empty list.
        final List<String> values = parameters.get(key.toLowerCase(Formatter.DEFAULT_LOCALE));
        if (values == null) {
            return null;
        }
        final List<String> list = new ArrayList<>();
        for (String value : values) {
            // Values are not trimmed. "1, 2" gives "1" and " 2". split also drops trailing empty
            // parts, so "1,2," gives [1, 2], while "1,,2" keeps an empty string in the middle.
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    @Nullable
    final String getValue(final String key, final Map<String, List<String>> parameters) {
        // Only the first value is returned and it is not split, so selectionIds=1,2 read here
        // gives "1,2". A missing key and an empty list both give null.
        final List<String> parameter = parameters.get(key.toLowerCase(Formatter.DEFAULT_LOCALE));
        return parameter == null || parameter.isEmpty() ? null : parameter.get(0);
    }

    /**
     * Finds the constant whose mValue equals the lower-cased URI authority (the host, which
     * java.net.URI leaves null for names such as inapp_auth) and runs it. A false return,
     * or any exception, ends in showError. A null authority throws inside the try and is reported with
     * HOME's message. A matched link that fails is reported with its own constant as the message.
     */
    public static boolean go(@Nonnull final URI uri, final Navigation navView, final Map<String, List<String>> parameters) {
        // Remembers the matched constant so the error at the end can be keyed by it even when its
        // go threw or returned false.
        DeepLink foundPage = null;
        try {
            // toLowerCase uses the default locale. A null authority throws here, the exception is
            // caught, and the error is shown with HOME as its key.
            final String host = uri.getAuthority().toLowerCase();
            for (final DeepLink deepLink : DeepLink.values()) {
                if (deepLink.mValue.equals(host)) {
                    foundPage = deepLink;
                    TrackDispatcher.IMPL.onDeepLinkAction();
                    // For callback links, cleanup waits for a true result. A false result ends
                    // quietly here, because the constant has already shown its own error.
                    final Callback callback = (!deepLink.hasCallback) ? null : success -> {
                        if (success) handleConditions(navView, host);
                    };

                    // A false return leaves the loop running. No other constant can match the same
                    // host, so control reaches showError for this constant.
                    if (deepLink.go(navView, parameters, callback)) {
                        if (callback == null) {
                            handleConditions(navView, host);
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from lookup or from a constant's go is printed and ends in the same
            // error path as a rejected link.
            e.printStackTrace();
        }
        // An unmatched host, or one that threw before matching, uses HOME as the message key. A
        // matched one uses its own constant.
        showError(navView, foundPage == null ? HOME : foundPage);
        return false;
    }

    /**
     * Cleanup after a successful link. For addtobetslip the reality-check pop-up is closed and
     * refreshed. For any other host an open betslip is closed. The contact-us page is closed
     * unless the link was contactus. The settings page is always closed.
     */
    private static void handleConditions(final Navigation navigation, final String host) {
        if (DeepLink.ADD_TO_BETSLIP.mValue.equals(host)) {
            final IRealityCheckManager realityCheckManager = ClientContext.getInstance().getRealityCheckManager();
            realityCheckManager.closeRealityCheckPopUp();
            realityCheckManager.refresh();
        }
        if (!DeepLink.ADD_TO_BETSLIP.mValue.equals(host) && navigation.isBetslipOpened()) {
            navigation.postUIThread(navigation::closeBetslip);
        }

        if (!DeepLink.CONTACT_US.mValue.equals(host)) {
            navigation.postUIThread(() -> navigation.closePage(PageType.CONTACT_US));
        }
        navigation.postUIThread(() -> navigation.closePage(PageType.SETTINGS));
    }

    /**
     * A null Navigation does nothing. Otherwise the dialog is keyed by the DeepLink class and the
     * given enum, and HOME is then queued, so the user lands on the lobby after the message.
     */
    public static void showError(Navigation view, Enum errorMessage) {
        if (view != null) {
            view.showDialogMessage(DeepLink.class, errorMessage);
            view.postUIAction("DeepLink.ShowError", ISportsbookView.ACTION_PRIORITY_NAVIGATION, () -> {
                DeepLink.HOME.go(view, Collections.emptyMap(), null);
            });
        }
    }

    /**
     * Each constant is its own error-message key, so a failed link shows the message chosen for
     * that constant.
     */
    final Enum errorMessage() {
        return this;
    }

    /**
     * Returns true for a resolved filter. For null it shows the error, sends false to the callback
     * and returns false, so callers only need to return false. The callback must not be null.
     */
    public static boolean validateTimeFilter(@Nullable final TimeFilter filter, Enum errorMessage, final Navigation view, @NotNull final Callback callback) {
        if (filter == null) {
            DeepLink.showError(view, errorMessage);
            callback.result(false);
            return false;
        }

        return true;
    }

    /**
     * Matches the host without regard to case, unlike the static go, which lower-cases the host
     * and compares exactly. A null host matches nothing and gives false.
     */
    public static boolean isPortalDeepLinkByHost(final String host) {
        for (final DeepLink deepLink : DeepLink.values()) {
            if (deepLink.mValue.equalsIgnoreCase(host) && deepLink.isPortal) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the final outcome of a callback link. True makes the static go run
     * handleConditions.
     */
    interface Callback {
        void result(boolean result);
    }
}
