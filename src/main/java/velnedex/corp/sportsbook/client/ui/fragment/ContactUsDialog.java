/*
 * Modal contact dialog offering live chat, a phone call and cancel. Every click first closes the
 * dialog and then acts on the clicked view's id. The phone option is shown only when the app
 * config's contactUsPhoneCall toggle is on.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.navigation.NavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

public class ContactUsDialog extends ModalDialogFragment
{
	@Override
	public void onViewClick(View view)
	{
		super.onViewClick(view);
		// The dialog closes before any navigation, on every click. Cancel has no branch below, so
		// closing is all it does.
		exit();
		int id = view.getId();
		if (id == R.id.contact_us_live_chat)
		{
			getNavigation().openChat();
		}
		else if (id == R.id.contact_us_call_by_phone)
		{
			// The number passed to the call app is the phone button's own displayed text.
			getNavigation().openCallApp((String) ((TextView) view).getText());
		}
	}

	@Override
	public PageType getType()
	{
		return PageType.CONTACT_US;
	}

	@Override
	protected NavigationPage getIView()
	{
		return this;
	}

	@Override
	int getLayoutResourceID()
	{
		return R.layout.dialog_contact_us;
	}

	@Override
	int getStyleId()
	{
		return R.style.ContactUsDialog;
	}

	@Override
	protected void setupDialog(Dialog dialog)
	{
		super.setupDialog(dialog);
		// A touch outside the dialog also dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.contact_us_live_chat).setOnClickListener(this);
		dialog.findViewById(R.id.contact_us_call_by_phone).setOnClickListener(this);
		dialog.findViewById(R.id.contact_us_cancel).setOnClickListener(this);
		// This depends on the app config being loaded when the dialog is set up.
		dialog.findViewById(R.id.contact_us_call_by_phone).setVisibility(ClientContext.getInstance().getAppConfigManager().getAppConfig().featureToggles.contactUsPhoneCall ? View.VISIBLE : View.GONE);
	}
}
