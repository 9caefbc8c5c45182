/*
 * Popup listing selectable date tabs. Its items are the grouped constants of the Tab enum, in
 * declaration order, and the selected tab comes from the fragment arguments. TODAY is labelled
 * with its localized enum string. Each other tab is labelled with a UTC date offset from today by
 * its distance in ordinals from TODAY.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.CalendarUtils;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.DatePickerPopupPresenter;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;

public class DatePickerPopup extends Popup<DatePickerPopupPresenter,IDatePickerPopup,IDatePickerPopup.Tab> implements IDatePickerPopup
{
	@Override
	IDatePickerPopup.Tab readSelectedItemFromArgs()
	{
		// Assumes arguments were set; this throws if getArguments() is null.
		return (IDatePickerPopup.Tab) getArguments().getSerializable("selected_filter");
	}

	@Override
	IDatePickerPopup.Tab[] readItemsFromArgs()
	{
		// only grouped tabs are offered
		Set<Tab> allTabs = EnumSet.allOf(Tab.class);
		// EnumSet iterates in ordinal order, so the array stays in declaration order after the
		// non-grouped tabs are removed.
		CollectionUtils.removeIfFound(allTabs, t->!t.isGrouped);
		return allTabs.toArray(new Tab[0]);
	}

	@Override
	ViewGroup createItemView(ViewGroup container, Tab item, int position)
	{
		String itemText;
		int itemTextSize = container.getContext().getResources().getDimensionPixelSize(R.dimen.text_market_filter_popup);

		if(item == Tab.TODAY)
		{
			itemText = ClientContext.getInstance().getResourcesProvider().stringFromEnum(item);
		}
		else
		{
			// Starts from the current UTC day with time cleared. For example, a tab two ordinals
			// after TODAY shows the date two days ahead, and tabs declared before TODAY show past
			// dates.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			CalendarUtils.clearTime(calendar);
			calendar.add(Calendar.DAY_OF_MONTH, item.ordinal() - Tab.TODAY.ordinal());
			itemText = Formatter.formatDatePickersDate(calendar.getTimeInMillis());
		}

		return createDefaultItemView(container, item, itemText, itemTextSize, 0, position);
	}

	@Override
	protected DatePickerPopupPresenter createPresenter(IClientContext clientContext)
	{
		// Both items and selection are read from the arguments when the presenter is created.
		return new DatePickerPopupPresenter(clientContext, readItemsFromArgs(), readSelectedItemFromArgs());
	}

	@Override
	protected IDatePickerPopup getIView()
	{
		return this;
	}
}
