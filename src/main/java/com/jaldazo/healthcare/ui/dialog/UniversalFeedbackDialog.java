/*
 * Builds a dialog whose layout, cancel-on-touch-outside flag, listeners and per-view tweaks are
 * recorded by chained setters and applied only in onCreate, so every setter must be called before
 * the dialog is first shown. Changes are queued as Pair entries and replayed in order through
 * handlePair once the layout is set. After that, the click, radio and checked listeners are
 * attached to their listed view ids. dismiss is deferred through a main-thread Handler so the
 * dialog stays up for a minimum time measured from onCreate, and the back key is ignored.
 */
package com.jaldazo.healthcare.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UniversalFeedbackDialog extends Dialog {
    /**
     * Queued view changes, applied in insertion order during onCreate; if two changes target the
     * same view and property, the later one wins.
     */
    private List <Pair> mPairs = new ArrayList <> ();

    /**
     * Boxed so that null means no layout was set, in which case onCreate skips setContentView.
     */
    private Integer mLayoutResource;
    /**
     * Only controls cancelling on a touch outside; back presses are ignored regardless, see
     * onBackPressed.
     */
    private boolean mCancelable;
    private View.OnClickListener mOnClickListener;
    private RadioGroup.OnCheckedChangeListener mOnRadioCheckListener;
    private CompoundButton.OnCheckedChangeListener mOnCompoundListener;


    /**
     * View ids that receive mOnClickListener; null until setOnClickListener is called, and an
     * empty array when it is called with no ids.
     */
    private int[] mClickButtonsId;

    private int[] mRadioGroupsId;
    private int[] mCompoundButtonsId;
    /**
     * Time onCreate ran, in epoch milliseconds; dismiss measures the dialog's time on screen from
     * it.
     */
    private long begTime;

    public UniversalFeedbackDialog(@NonNull Activity context) {
        super(context);
    }

    public UniversalFeedbackDialog(@NonNull Context context) {
        super(context);
    }


    public UniversalFeedbackDialog setLayoutResource(int resource) {
        this.mLayoutResource = resource;
        return this;
    }

    public UniversalFeedbackDialog setCancelableValue(boolean aCancelable) {
        mCancelable = aCancelable;
        return this;
    }

    public UniversalFeedbackDialog setOnClickListener(View.OnClickListener onClickListener, int... clickButtonsId) {
        this.mOnClickListener = onClickListener;
        this.mClickButtonsId = clickButtonsId;
        return this;
    }

    public UniversalFeedbackDialog setRadioOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onRadioCheckListener, int... radioGroupsId) {
        this.mOnRadioCheckListener = onRadioCheckListener;
        this.mRadioGroupsId = radioGroupsId;
        return this;
    }

    public UniversalFeedbackDialog setCompoundOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCompoundListener, int... compoundButtonsId) {
        this.mOnCompoundListener = onCompoundListener;
        this.mCompoundButtonsId = compoundButtonsId;
        return this;
    }


    /**
     * The string is resolved with Context.getString(resource, args) only when onCreate runs, not
     * here.
     */
    public UniversalFeedbackDialog changeText(int viewId, int textId, Object... objects) {
        mPairs.add(new Pair(ChangeType.TEXT, viewId, textId, objects));
        return this;
    }

    /**
     * The int is passed straight to setTextColor, so it must be a packed ARGB color, not a color
     * resource id.
     */
    public UniversalFeedbackDialog changeTextColor(int viewId, int color) {
        mPairs.add(new Pair(ChangeType.TEXT_COLOR, viewId, color));
        return this;
    }

    /**
     * dimen is a dimension resource id, looked up when the change is applied.
     */
    public UniversalFeedbackDialog changeTextSize(int viewId, int dimen) {
        mPairs.add(new Pair(ChangeType.TEXT_SIZE, viewId, dimen));
        return this;
    }

    public UniversalFeedbackDialog changeBackground(int viewId, int colorResource) {
        mPairs.add(new Pair(ChangeType.BACKGROUND_RES, viewId, colorResource));
        return this;
    }

    public UniversalFeedbackDialog changeSrc(int viewId, int srcResource) {
        mPairs.add(new Pair(ChangeType.SRC_RES, viewId, srcResource));
        return this;
    }

    /**
     * rotation is in degrees and is widened to float by View.setRotationY.
     */
    public UniversalFeedbackDialog setRotationY(int viewId, int rotation) {
        mPairs.add(new Pair(ChangeType.ROTATE_Y, viewId, rotation));
        return this;
    }

    public UniversalFeedbackDialog changeVisibility(int viewId, int visibility) {
        mPairs.add(new Pair(ChangeType.VISIBILITY, viewId, visibility));
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(mCancelable);
        begTime = System.currentTimeMillis();

        if (mLayoutResource != null) {
            setContentView(mLayoutResource);
        }

        // Runs after setContentView so findViewById can see the layout's views; every case
        // null-checks its lookup, so ids not in the layout are skipped.
        for (Pair pair : mPairs) {
            handlePair(pair);
        }

        // Both the ids and the listener must be set; one listener instance is shared by every
        // listed view.
        if (mClickButtonsId != null && mOnClickListener != null) {
            for (int buttonId : mClickButtonsId) {
                View button = findViewById(buttonId);
                if (button != null) {
                    button.setOnClickListener(mOnClickListener);
                }
            }
        }

        if (mRadioGroupsId != null && mOnRadioCheckListener != null) {
            for (int radioId : mRadioGroupsId) {
                // Each id must name a RadioGroup; a null lookup is skipped, but a view of another
                // type fails the cast.
                RadioGroup radioGroup = (RadioGroup) findViewById(radioId);
                if (radioGroup != null) {
                    radioGroup.setOnCheckedChangeListener(mOnRadioCheckListener);
                }
            }
        }

        if (mCompoundButtonsId != null && mOnCompoundListener != null) {
            for (int compoundId : mCompoundButtonsId) {
                CompoundButton compoundButton = (CompoundButton) findViewById(compoundId);
                if (compoundButton != null) {
                    compoundButton.setOnCheckedChangeListener(mOnCompoundListener);
                }
            }
        }
    }

    /**
     * Dispatches one queued change by its type; each case looks up the view, casts it when it
     * needs a TextView or ImageView, and does nothing if the id is absent.
     */
    private void handlePair(Pair pair) {
        View view;
        switch (pair.changeType) {
            case TEXT:
                view = findViewById(pair.viewId);
                TextView valueTV = ((TextView) view);
                if (valueTV != null) {
                    // Lets text longer than the view scroll inside it; args is empty for a plain
                    // string, so changeText(id, res) formats with no arguments.
                    valueTV.setMovementMethod(new ScrollingMovementMethod());
                    String stringInfo = getContext().getString(pair.resource, pair.args);
                    valueTV.setText(stringInfo);
                }
                break;
            case TEXT_COLOR:
                TextView textColorTV = (TextView) findViewById(pair.viewId);
                if (textColorTV != null) {
                    textColorTV.setTextColor(pair.resource);
                }
                break;
            case TEXT_SIZE:
                TextView textSizeTV = (TextView) findViewById(pair.viewId);
                if (textSizeTV != null) {
                    // getDimension returns pixels.
                    textSizeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(pair.resource));
                }
                break;
            case BACKGROUND_RES:
                view = findViewById(pair.viewId);
                if (view != null) {
                    view.setBackgroundResource(pair.resource);
                }
                break;
            case SRC_RES:
                ImageView imageView = (ImageView) findViewById(pair.viewId);
                if (imageView != null) {
                    imageView.setImageResource(pair.resource);
                }
                break;
            case ROTATE_Y:
                view = findViewById(pair.viewId);
                if (view != null) {
                    view.setRotationY(pair.resource);
                }
                break;
            case VISIBILITY:
                view = findViewById(pair.viewId);
                if (view != null) {
                    view.setVisibility(pair.resource);
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // keep the dialog on screen for at least 250 ms after creation
        long delay = 250L - (System.currentTimeMillis() - begTime);
        // Example: created at 1000 and dismissed at 1100 gives 250 - 100 = 150 ms of delay, while
        // a dismissal at 1400 gives -150, which is clamped to 0. The main looper runs the real
        // dismissal on the UI thread, whatever thread called dismiss.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dialog already closed by an earlier queued call is left alone; any
                    // exception from the real dismiss is printed and swallowed.
                    if (isShowing()) {
                        UniversalFeedbackDialog.super.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay <= 0 ? 0 : delay);
    }

    /**
     * Empty body: the back key never closes this dialog.
     */
    @Override
    public void onBackPressed() {

    }

    private enum ChangeType {
        TEXT, TEXT_COLOR, TEXT_SIZE, BACKGROUND_RES, SRC_RES, ROTATE_Y, VISIBILITY
    }

    /**
     * One queued change. Depending on changeType, resource holds a resource id, an ARGB color, a
     * rotation in degrees or a visibility constant, and args is used only for TEXT.
     */
    private class Pair {
        private ChangeType changeType;
        private int viewId;
        private int resource;
        private Object[] args;

        private Pair(ChangeType changeType, int viewId, int resource, Object... args) {
            this.changeType = changeType;
            this.viewId = viewId;
            this.resource = resource;
            this.args = args;
        }
    }
}
