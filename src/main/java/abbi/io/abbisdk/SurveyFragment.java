/*
 * Survey step widget that collects form answers, enables its editors only while every answer is
 * valid, and lifts the view clear of the soft keyboard. Fields report through onAnswerRegistered
 * and onAnswerChanged: each change stores the value under a survey key and updates a validity map
 * keyed by field CTA id. Registered Enableables follow that map through setEditorsEnabled. On a
 * submit CTA outside bubble mode, the stored answers go out as user attributes before the base
 * handling. Opening the keyboard raises the view by the amount the focused field is covered, and
 * closing it lowers the view by the same offset.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyFragment extends WalkthroughView implements FormListener, KeyboardUtils.KeyboardListener {

    private HashMap<String, Object> surveyAnswers = null;
    protected List<WeakReference<Enableable>> editTextRefs;
    /**
     * Null until the first field registers; in that case allAnswersValid returns true.
     */
    private Map<Long, Boolean> answerStates;
    /**
     * Pixels the view was raised for the keyboard; applied in reverse and zeroed when the keyboard
     * closes.
     */
    private int keyboardOffset = 0;


    /**
     * Depth-first search for the first focused EditText; returns null when there is none or when
     * traversal throws.
     */
    private static EditText findFocusedEditText(ViewGroup parent) {
        View editView = null;
        try {
            for (int i = 0; i < parent.getChildCount() && editView == null; i++) {
                View tView = parent.getChildAt(i);
                if (tView instanceof EditText && tView.isFocused()) {
                    editView = (EditText) tView;

                } else if (tView instanceof ViewGroup && ((ViewGroup) tView).getChildCount() > 0) {
                    editView = findFocusedEditText((ViewGroup) tView);
                }
            }
        } catch (Exception e) {
            Logger2.log("failed to getEditTextView" + e.getMessage());
        }
        return (EditText) editView;
    }

    private void saveSurveyAnswer(long id, String value, String type) {
        if (surveyAnswers == null) {
            surveyAnswers = new HashMap<>();
        }
        // E.g. promotion 12, field 5 and type text give survey_12_5_text; a later change to the
        // same field overwrites the entry.
        String key = String.format("survey_%d_%d_%s", promotion.getPromotionId(), id, type);
        surveyAnswers.put(key, value);
    }

    private void setEditorsEnabled(boolean enabled) {
        if (editTextRefs != null) {
            for (WeakReference<Enableable> item : editTextRefs) {
                if (item.get() != null) {
                    item.get().setIsEnabled(enabled);
                }

            }
        }
    }

    private boolean allAnswersValid() {
        if (answerStates != null) {

            boolean validated = true;
            for (Long key: answerStates.keySet()) {
                if (!answerStates.get(key)) {
                    validated = false;
                    break;
                }
            }
            return validated;
        }
        return true;
    }

    @Override
    public void onCtaClicked(CtaEvent event) {
        if (event.getCta().startsWith("abbi://submit") && !SdkController.getInstance().isInBubbleMode()) {
            if (surveyAnswers != null && !surveyAnswers.isEmpty()) {
                ABBI.setUserAttributes(surveyAnswers);
            }
        }
        super.onCtaClicked(event);
    }
    @Override
    public void registerEditor(Enableable editText) {
        if (editTextRefs == null) {
            editTextRefs = new ArrayList<>();
        }
        editTextRefs.add(new WeakReference<>(editText));
        // A newly registered editor immediately takes the current validity state.
        setEditorsEnabled(allAnswersValid());
    }

    @Override
    public void onAnswerRegistered(FormField field) {
        field.setListener(this);
        if (answerStates == null) {
            answerStates = new HashMap<>();
        }
        answerStates.put(field.getCtaId(), field.isValid());
        // An invalid field disables the editors at once, but a valid one does not re-enable them
        // here; that waits for onAnswerChanged.
        if (!field.isValid()) {
            setEditorsEnabled(false);
        }

        // Each EditText field registers this fragment for keyboard events against the current
        // activity.
        if (field instanceof EditText) {
            KeyboardUtils.registerListener(new WeakReference<Activity>(ActivityTracker2.getInstance().getCurrentActivity()), this);
        }
    }

    @Override
    public void onAnswerChanged(FormField field) {
        saveSurveyAnswer(field.getCtaId(), field.getValue(), field.getType());
        // A change that arrives before any field has registered is saved but not validated.
        if (answerStates != null) {
            answerStates.put(field.getCtaId(), field.isValid());
            setEditorsEnabled(allAnswersValid());
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean opened) {
        try {
            final Rect rect = new Rect();
            if (opened) {
                EditText editView = findFocusedEditText((ViewGroup) promotionView);
                if (editView != null) {
                    editView.getGlobalVisibleRect(rect);
                    Point screenSize = ViewUtils2.getRealScreenSize();
                    // Move the view up when the focused field is hidden by the keyboard
                    if (rect.bottom > screenSize.y - KeyboardUtils.getKeyboardHeight()) {
                        // The offset is the overlap: screen 2000, keyboard 800 and field bottom
                        // 1350 give 150, animated over 200 ms.
                        keyboardOffset = rect.bottom - (screenSize.y - KeyboardUtils.getKeyboardHeight());
                        promotionView.animate().y(promotionView.getY() - keyboardOffset).setDuration(200).start();

                    }
                }
            } else {
                // Moves back by the stored offset, which is 0 if the view was not raised.
                promotionView.animate().y(promotionView.getY() + keyboardOffset).setDuration(200).start();
                keyboardOffset = 0;
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }
}
