/*
 * Holds the ordered widget list of the sports home page and passes calls on to each widget. A
 * Builder collects widgets, and build() inserts an in-play entry into sport lists when the in-play
 * count is positive, inserts a config-driven entry into SPORT_LIST widgets, and gives the count to
 * date pickers. The built object shares the Builder's list and changes it in place: event updates,
 * merges, removals and response versions reach every widget, and personal data can swap the
 * in-play widget and add a coupon.
 */
package velnedex.corp.sportsbook.core.lobby.sports;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.HomeSportsRibbonLink;
import velnedex.corp.sportsbook.core.bet_browser.data.LeaguesData;
import velnedex.corp.sportsbook.core.data.user.PersonalData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.CouponWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.DatePickerWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.HomeWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.SportsWidgetData;
import velnedex.corp.sportsbook.core.lobby.sports.widget.SportsWidgetData2;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Widget data for the sports home page
 */
public class HomeSportsData {

	public final List<HomeWidgetData> widgets;

	private HomeSportsData(List<HomeWidgetData> widgets) {
		this.widgets = widgets;
	}

	public void updateEventsResponseVersion(long value) {
		for (HomeWidgetData widget : widgets) {
			widget.updateEventsResponseVersion(value);
		}
	}

	/**
	 * Every widget receives the event. The result is true when at least one widget reports
	 * UPDATED_STRUCTURE, and the loop keeps going after that.
	 */
	boolean update(@Nonnull Event event) {
		boolean updated = false;
		for (HomeWidgetData widget : widgets) {
			LobbyUpdateEventResultType result = widget.update(event);
			if (result == LobbyUpdateEventResultType.UPDATED_STRUCTURE || updated) {
				updated = true;
			}
		}
		return updated;
	}

	/**
	 * Each widget gets the whole widget list of sportsData plus the predicate, so each widget
	 * finds its own counterparts.
	 */
	void merge(@Nonnull IClientContext context, @Nonnull HomeSportsData sportsData, CollectionUtils.Predicate<Event> predicate) {
		for (HomeWidgetData widget : widgets) {
			widget.merge(context, sportsData.widgets, predicate);
		}
	}

	void markEventRemoved(@Nonnull Event event) {
		for (HomeWidgetData widget : widgets) {
			widget.markEventRemoved(event);
		}
	}

	/**
	 * Only the first COUPONS widget is read. If there is none, an empty map comes back.
	 */
	public Map<Coupon, LeaguesData> getCoupons() {
		for (HomeWidgetData widget : widgets) {
			if (widget.getType() == HomeWidgetData.Type.COUPONS) {
				return ((CouponWidgetData) widget).getCoupons();
			}
		}
		return Collections.emptyMap();
	}

	public boolean hasInPlayEvents() {
		for (HomeWidgetData widget : widgets) {
			if (widget.hasInPlayEvents()) return true;
		}
		return false;
	}

	/**
	 * Runs in two passes. First, the personal in-play widget, if any, replaces the first INPLAY
	 * widget in place. Then sport lists are sorted, even when personalData is null, and coupon
	 * widgets are personalized.
	 */
	public void updateWidgetWithPersonalData(IClientContext context, @Nullable PersonalData personalData) {
		boolean personalizationCouponsApplied = false;
		if (personalData != null && personalData.getInPlayWidgetData() != null) {
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i).getType() == HomeWidgetData.Type.INPLAY) {
					// Writing into the list needs a mutable list, which the Builder's ArrayList
					// provides. The break limits the swap to the first INPLAY widget.
					widgets.set(i, personalData.getInPlayWidgetData());
					break;
				}
			}
		}

		for (final HomeWidgetData widget : widgets) {
			if (widget.getType() == HomeWidgetData.Type.SPORT_LIST || widget.getType() == HomeWidgetData.Type.SPORT_LIST2) {
				widget.sortItems(context, personalData);
			}
			// Only the first COUPONS widget receives the personal coupon, and later COUPONS
			// widgets are only marked as applied. With null personalData no coupon widget is
			// touched.
			if (personalData != null && widget.getType() == HomeWidgetData.Type.COUPONS) {
				if (personalizationCouponsApplied) {
					((CouponWidgetData) widget).setPersonalizationApplied(true);
					continue;
				}
				((CouponWidgetData) widget).addPersonalizationCoupon(personalData.getWidgetCoupon());
				personalizationCouponsApplied = true;
			}
		}
	}

	public void setPersonalizationAppliedForCoupons() {
		for (final HomeWidgetData widgetData: widgets) {
			if(widgetData.getType() == HomeWidgetData.Type.COUPONS) {
				((CouponWidgetData) widgetData).setPersonalizationApplied(true);
			}
		}
	}

	/**
	 * Builds {@link HomeSportsData} from the added widgets
	 */
	public static class Builder {

		private final IClientContext mContext;
		/**
		 * Handed to the built object as is, so widgets added after build() also show up in it.
		 */
		private List<HomeWidgetData> widgets = new ArrayList<>();
		private int inPlayCount;

		public Builder(IClientContext pContext) {
			mContext = pContext;
		}

		/**
		 * A null or empty id falls back to "sports", and null categories give an empty ribbon.
		 * Each category's id serves as both item id and category id.
		 */
		public void addSportsRibbon(String id, String label, List<Category> categories) {
			id = Strings.isNullOrEmpty(id) ? "sports" : id;
			categories = categories == null ? Collections.emptyList() : categories;

			List<SportsCategoryItemData> sports = new ArrayList<>();
			for (Category cat : categories) {
				sports.add(new SportsCategoryItemData(cat.getId(), cat.getId(), cat.getName(), cat.getSportId(), cat.getEventsCount(), cat.hasEventGroups()));
			}
			widgets.add(new SportsWidgetData(id, label, sports));
		}

		public void addSportsRibbon2(String id, String label, List<HomeSportsRibbonLink> categories) {
			id = Strings.isNullOrEmpty(id) ? "sports" : id;
			categories = categories == null ? Collections.emptyList() : categories;
			SportsWidgetData2 sportsWidgetData2 = new SportsWidgetData2(id, label, categories);
			// Sorted once here without personal data. updateWidgetWithPersonalData sorts again
			// when personal data arrives.
			sportsWidgetData2.sortItems(mContext, null);
			widgets.add(sportsWidgetData2);
		}

		public void addHomeWidget(HomeWidgetData item) {
			widgets.add(item);
		}

		public void setInPlayCount(int inPlayCount) {
			this.inPlayCount = inPlayCount;
		}

		/**
		 * Entries go into the widgets' own lists, so each call to build() inserts them again.
		 */
		public HomeSportsData build() {
			for (HomeWidgetData widget : widgets) {
				switch (widget.getType()) {
					case SPORT_LIST: {
						SportsWidgetData sportsWidgetData = (SportsWidgetData) widget;
						if (inPlayCount > 0) {
							sportsWidgetData.getSports().add(0, new SportsCategoryItemData("-100", "-100",  "", "", 0));
						}
						AppConfigManager appConfigManager = mContext.getAppConfigManager();
						if (appConfigManager != null) {
							AppConfig appConfig = appConfigManager.getAppConfig();
							// Negative positions are skipped. A position above the current list
							// size puts the entry at the end.
							if (appConfig != null && appConfig.features.fives.enable && appConfig.features.fives.position >= 0) {
								// Runs after the in-play insert, so that entry counts toward
								// position and size. With it at index 0 and three categories,
								// position 1 places this entry right after it, and position 9
								// clamps to 4.
								sportsWidgetData.getSports().add(Math.min(appConfig.features.fives.position, sportsWidgetData.getSports().size()), new SportsCategoryItemData("-3", "-3", "", "", 0, false, appConfig.features.fives.isNew));
							}
						}
						break;
					}
					case SPORT_LIST2: {
						SportsWidgetData2 sportsWidgetData2 = (SportsWidgetData2) widget;
						if (inPlayCount > 0) {
							// Same rule for the link-based ribbon, labelled with the localized
							// INPLAY string.
							sportsWidgetData2.getSports().add(0, new HomeSportsRibbonLink("INPLAY",
									mContext.getResourcesProvider().stringFromEnum(StringIds.INPLAY),
									HomeSportsRibbonLink.ItemType.APP_TARGET,
									HomeSportsRibbonLink.ImageType.ICON,
									"INPLAY",
									null, null));
						}
						break;
					}
					// Date pickers only receive the count. Other widget types are left unchanged.
					case DATE_PICKER:
						((DatePickerWidgetData)widget).setInPlayCount(inPlayCount);
						break;
				}
			}

			return new HomeSportsData(widgets);
		}
	}
}
