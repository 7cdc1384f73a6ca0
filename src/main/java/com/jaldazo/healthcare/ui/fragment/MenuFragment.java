/*
 * Drawer menu that shows the stored user name and a gender icon, and forwards item clicks to the
 * hosting activity through OnFragmentMenuListener. The legal items open web pages in a browser,
 * and the about item expands or collapses a section in place. The root view is inflated once and
 * returned as-is on later onCreateView calls, so init and initValues run only the first time. The
 * owner calls acceptQuestionsVisibility to enable or disable the reset item.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.questions.Questions;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MenuFragment";

    /**
     * Set in onAttach only when the activity implements the interface, and cleared in onDetach so
     * the activity is not held after detaching.
     */
    private OnFragmentMenuListener mListener;

    private ImageView mMyPhoto;
    private TextView mName;

    private View mRootView;
    private LinearLayout mResetLayout;

    public MenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment with an empty arguments bundle.
     *
     * @return A new instance of fragment MenuFragment.
     */
    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DRAWER", "oncreate: " + System.currentTimeMillis());
        // A cached view skips init and initValues, so the name, the icon and any hidden item stay
        // as first set.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_menu, container, false);
        init();
        initValues();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DRAWER", "onresume: " + System.currentTimeMillis());
    }

    private void init() {
        mMyPhoto = (ImageView) mRootView.findViewById(R.id.MF_ic_user);
        mName = (TextView) mRootView.findViewById(R.id.MF_user_name);
        mResetLayout = (LinearLayout) mRootView.findViewById(R.id.MF_LL_reset);
        // This fragment is the single click listener for all listed items; onClick routes them by
        // view id.
        ALSUtilities.setOnClickListener(mRootView, this,
                R.id.MF_LL_contact,
                R.id.MF_LL_about_us,
                R.id.MF_LL_about_this_app,
                R.id.MF_LL_about_prize_4_life,
                R.id.MF_LL_privacy_policy,
                R.id.MF_LL_terms_and_conditions,
                R.id.MF_LL_logout,
                R.id.MF_LL_reset,
                R.id.MF_LL_share);
    }

    private void initValues() {
        ALSPreferencesManager preferencesManager = ALSPreferencesManager.getInstance(getContext());
        String userName = preferencesManager.getStringSharedPreference("als_user", "");
        mName.setText(userName);
        // A missing preference reads as -1, which is not 0, so the female icon is shown.
        int gender = preferencesManager.getIntSharedPreference("als__gender", -1);
        // gender value 0 stands for male
        boolean male = gender == 0;
        mMyPhoto.setImageResource(male ? R.drawable.ic_male : R.drawable.ic_female);

        Bundle bundle = getArguments();
        // The argument holds the view id of an item to hide; newInstance passes an empty bundle,
        // so nothing is hidden unless a caller adds the key.
        if (bundle != null && bundle.containsKey("CLICKED_ITEM")) {
            mRootView.findViewById(bundle.getInt("CLICKED_ITEM"))
                    .setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentMenuListener) {
            mListener = (OnFragmentMenuListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.MF_LL_contact:
                mListener.onClickContact();
                break;
            case R.id.MF_LL_about_us:
                // The selected flag doubles as the open state: the first click selects the item
                // and opens the section, and the next click closes it.
                v.setSelected(!v.isSelected());
                onClickAboutUs(v.isSelected());
                break;
            case R.id.MF_LL_about_this_app:
                mListener.onClickAboutThisApp();
                break;
            case R.id.MF_LL_about_prize_4_life:
                mListener.onClickAboutPrize4Life();
                break;
            case R.id.MF_LL_privacy_policy:
                openBrowser("http://www.health-app.example/privacy-policy/");
                break;
            case R.id.MF_LL_terms_and_conditions:
                openBrowser("http://www.health-app.example/terms-and-conditions/");
                break;
            case R.id.MF_LL_logout:
                mListener.onClickLogOut();
                break;
            case R.id.MF_LL_reset:
                mListener.onClickReset();
                break;
            case R.id.MF_LL_share:
                mListener.onClickShare();
                break;
        }
    }

    private void openBrowser(String url) {
        try {
            // Thrown when no installed app handles a view intent for the URL; the user is told to
            // install a browser instead of the fragment crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No application can handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Reset is enabled only when the array length differs from the number of Questions constants:
     * with 5 constants, 3 questions enable it and 5 disable it. A null array leaves it unchanged.
     */
    public final void acceptQuestionsVisibility(Questions[] questions) {
        if (questions != null) {
            setEnabled(mResetLayout, questions.length != Questions.values().length);
        }
    }

    /**
     * Changes the view and its direct children only; deeper descendants keep their state.
     */
    private void setEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /**
     * An arrow rotation of 90 marks the open state and 270 the closed one.
     */
    private void onClickAboutUs(boolean opened) {
        mRootView.findViewById(R.id.MF_about_us_arrow)
                .setRotation(opened ? 90 : 270);
        mRootView.findViewById(R.id.MF_about_us_box)
                .setVisibility(opened ? View.VISIBLE : View.GONE);
    }

    /**
     * Callbacks for menu item clicks, implemented by the hosting activity.
     */
    public interface OnFragmentMenuListener {
        void onClickContact();

        void onClickAboutThisApp();

        void onClickAboutPrize4Life();

        void onClickLogOut();

        void onClickReset();

        void onClickShare();
    }
}
