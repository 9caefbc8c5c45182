package zendesk.support.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * Stand-in for the Zendesk support SDK's help center screen (zendesk.support.guide, not served
 * here): show() opens this screen, which shows the Zendesk help center pages,
 * {zendesk url}/hc/{locale}, in a web view. Nothing is opened before Support.init with an
 * initialised Zendesk.
 */
public class HelpCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(String.valueOf(getIntent().getData()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public void show(Activity activity) {
            Zendesk zendesk = Support.INSTANCE.getZendesk();
            if (zendesk == null || !zendesk.isInitialized()) {
                return;
            }
            String base = zendesk.getZendeskUrl();
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            String locale = Support.INSTANCE.getHelpCenterLocale().toString().toLowerCase().replace('_', '-');
            Intent intent = new Intent(activity, HelpCenterActivity.class).setData(Uri.parse(base + "/hc/" + locale));
            activity.startActivity(intent);
        }
    }
}
