/*
 * Builds the views and AlertDialog.Builders used for the login and progress dialogs, all created
 * against the activity that ActivityTracker2 currently reports. createInputField makes an EditText
 * whose underline tint follows focus. buildLoginDialog lays out a message above the username and
 * password fields the caller supplies. buildProgressDialog stacks a logo above the caller's
 * message and progress bar. Builders are returned unshown, and their button listeners here do
 * nothing, so any login or cancel behaviour is attached by the caller.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogFactory {

    /**
     * value is set only when non-empty, so a null or empty value leaves the hint showing.
     */
    public static EditText createInputField(String value, String hintValue, int inputType) {
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        EditText inputField = new EditText(currentActivity);
        inputField.setInputType(inputType);
        inputField.setTextColor(Color.BLACK);
        inputField.setHintTextColor(Color.GRAY);
        try {
            inputField.setHint(hintValue);
            if (!TextUtils.isEmpty(value)) {
                inputField.setText(value);
            }
        } catch (Exception e) {
            Logger2.log(e.toString());
        }

        // mutate() gives this field its own drawable state, so the colour filter does not tint
        // other views that share the same background drawable.
        inputField.getBackground().mutate().setColorFilter(Color.parseColor(BubbleColors.hintColor), PorterDuff.Mode.SRC_ATOP);
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Switches the underline tint between the accent colour while focused and the hint
                // colour otherwise.
                v.getBackground().mutate().setColorFilter(Color.parseColor(hasFocus ? BubbleColors.accentColor : BubbleColors.hintColor), PorterDuff.Mode.SRC_ATOP);
            }
        });

        ViewUtils2.setCursorColor(inputField, Color.GRAY);
        return inputField;
    }

    public static AlertDialog.Builder buildLoginDialog(EditText usernameField, EditText passwordField) {
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        // 8dp gap used below the title block and below the username field.
        int titleDescPadding = ViewUtils2.dpToPx(ABBI.getApp(), 8);
        LinearLayout titleLayout = new LinearLayout(currentActivity);
        titleLayout.setPadding(ViewUtils2.dpToPx(ABBI.getApp(), 24), 0, ViewUtils2.dpToPx(ABBI.getApp(), 20), titleDescPadding);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        TextView loginMessage = new TextView(currentActivity);
        loginMessage.setTextSize(15);
        loginMessage.setLineSpacing(1, 1);
        // The leading newline puts a blank line above the message text.
        loginMessage.setText("\n" + "Login with your Tourly credentials\nto activate Power Mode");
        loginMessage.setTextColor(Color.BLACK);

        LinearLayout messageLayout = new  LinearLayout(currentActivity);
        // The bottom padding of 60 is in raw pixels, not dp, so the gap varies with screen
        // density.
        messageLayout.setPadding(ViewUtils2.dpToPx(ABBI.getApp(), 1),0,0,60);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.addView(loginMessage);
        titleLayout.addView(messageLayout);

        LinearLayout fieldLayout = new  LinearLayout(currentActivity);
        fieldLayout.setPadding(0,0,0, titleDescPadding);
        fieldLayout.setOrientation(LinearLayout.VERTICAL);
        fieldLayout.addView(usernameField);
        titleLayout.addView(fieldLayout);
        // Only the username is wrapped in fieldLayout, which adds the gap above the password
        // field.
        titleLayout.addView(passwordField);

        ViewUtils2.setCursorColor(passwordField, Color.GRAY);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialogBuilder.setView(titleLayout);
        // Neither button listener acts, but tapping either one still dismisses the dialog, as
        // AlertDialog buttons do by default.
        dialogBuilder.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {/*DO Nothing*/}
        });

        dialogBuilder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       //do nothing
                    }
                });



        return dialogBuilder;
    }

    public static AlertDialog.Builder buildProgressDialog(TextView progressMessage, ProgressBar progressBar) {
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        LinearLayout titleLayout = new LinearLayout(currentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        titleLayout.setLayoutParams(layoutParams);
        // Padding of 100 and the top margin of 70 below are raw pixels.
        titleLayout.setPadding(100, 100, 100, 100);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        ImageView titleLogo = DimensionUtils.createIconView(0, ImagePaths.walkmeLogoTitle, iconParams, currentActivity);


        LinearLayout.LayoutParams linearLayoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        linearLayoutParams.topMargin = 70;

        LinearLayout messageLayout = new  LinearLayout(currentActivity);
        messageLayout.setOrientation(LinearLayout.HORIZONTAL);
        messageLayout.setLayoutParams(linearLayoutParams);

        progressMessage.setTextSize(18);
        progressMessage.setLineSpacing(1, 1);
        progressMessage.setTextColor(Color.BLACK);

        // Detaches the message and bar from any earlier parent, because addView throws
        // IllegalStateException for a view that already has a parent; this lets the same views be
        // reused across dialogs.
        if (progressMessage.getParent() != null) {
            ((ViewGroup)progressMessage.getParent()).removeView(progressMessage);
        }
        if (progressBar.getParent() != null) {
            ((ViewGroup)progressBar.getParent()).removeView(progressBar);
        }

        messageLayout.addView(progressMessage);
        messageLayout.addView(progressBar);

        titleLayout.addView(titleLogo);
        titleLayout.addView(messageLayout);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialogBuilder.setView(titleLayout);

        return dialogBuilder;
    }

    /**
     * Callback for the result of a login dialog: the entered credentials, or a dismissal.
     */
    public interface DialogCallback {
        public void onSubmitted(String username, String password);
        public void onDismissed();
    }
}
