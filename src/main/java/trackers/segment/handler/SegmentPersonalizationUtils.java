/*
 * Adds a personalisation_provider property to a Segment Properties map when the current user's
 * personal data marks a given in-play widget, sport, coupon or event as personalised. Each public
 * helper wraps its check in a PersonalizationPredicate and hands it to addPersonalizationProvider.
 * That method loads the personal data from the client context, runs the predicate, and writes the
 * provider name in lower case.
 */
package trackers.segment.handler;

import com.segment.analytics.Properties;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.user.PersonalData;

public class SegmentPersonalizationUtils {

    /**
     * The check applied to the user's personal data to decide whether the tracked item counts as
     * personalised.
     */
    private interface PersonalizationPredicate {
        boolean isPersonalized(PersonalData userData);
    }

    static void addInplayWidgetPersonalizationProvider(final IClientContext context, final Properties properties, final String id) {
        // Matches only when in-play widget data exists and its id equals the given id.
        addPersonalizationProvider(context, properties, userData -> userData.getInPlayWidgetData() != null && id.equals(userData.getInPlayWidgetData().id));
    }

    static void addSportWidgetPersonalizationProvider(final IClientContext context, final Properties properties, final String id) {
        addPersonalizationProvider(context, properties, userData -> userData.isPersonalizedSport(id));
    }

    static void addCouponWidgetPersonalizationProvider(final IClientContext context, final Properties properties, final String id) {
        addPersonalizationProvider(context, properties, userData -> userData.getWidgetCoupon() != null && id.equals(userData.getWidgetCoupon().getId()));
    }

    /**
     * The event counts as personalised if its category id is a personalised league, or if it has a
     * sport category that is a personalised sport; without a sport category, only the league check
     * applies.
     */
    static void addEventPersonalizationProvider(final IClientContext context, final Properties properties, final Event event) {
        addPersonalizationProvider(context, properties, userData -> {
            Category sport = event.getCategory(Category.Type.SPORT);
            return userData.isPersonalizedLeague(event.getCategoryId()) ||
                   sport != null && userData.isPersonalizedSport(sport.getId());
        });
    }

    static void addPersonalizationProvider(final IClientContext context, final Properties properties, final PersonalizationPredicate predicate) {
        final PersonalData userData = context.getUserDataManager().getPersonalData();

        // The predicate runs only when personal data exists. If there is no personal data, the
        // predicate is false, or the provider is null, the properties are left unchanged.
        if (userData != null && predicate.isPersonalized(userData)) {
            final String provider = userData.getProvider();
            if (provider != null) {
                properties.put("personalisation_provider", provider.toLowerCase());
            }
        }
    }
}
