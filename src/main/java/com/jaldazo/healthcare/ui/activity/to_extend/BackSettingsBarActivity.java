/*
 * Adds a navigation drawer holding a MenuFragment to the back bar, along with the menu actions and
 * a questionnaire reset flow. initBar wires the settings button, and setBarState then finds the
 * drawer and attaches the menu, so code that uses mDrawer or mMenuFragment needs setBarState to
 * have run. A receiver registered in onCreate and unregistered in onDestroy listens for
 * ACTION_QUESTIONNAIRE_RESET. The same action is broadcast when the server confirms a reset, so
 * screens listening for it, this one included, mark all questions visible again. Drawer opening
 * and closing are announced with DRAWER_ACTION broadcasts.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.broadcast.IReceiveListener;
import com.jaldazo.healthcare.broadcast.InternalReceiver;
import com.jaldazo.healthcare.ui.activity.AboutPrize4LifeActivity;
import com.jaldazo.healthcare.ui.activity.AboutThisAppActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.LoginActivity;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.ui.fragment.MenuFragment;
import com.jaldazo.healthcare.utils.questions.Questions;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

@SuppressWarnings("WeakerAccess")
public abstract class BackSettingsBarActivity extends BackBarActivity
        implements MenuFragment.OnFragmentMenuListener, IReceiveListener, DrawerLayout.DrawerListener
{
    private DrawerLayout    mDrawer;
    private MenuFragment    mMenuFragment;
    protected ImageView     mOpenSettings;
    
    /**
     * One listener serves the settings button and the buttons of the reset and restored dialogs,
     * so a single switch on the view id covers open, reset, cancel and close.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private View.OnClickListener mSettingsOnClickListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        case R.id.OS_open_menu:
                            Log.d("DRAWER", "ondrawer: " + System.currentTimeMillis());
                            // The opening broadcast goes out before the drawer starts to move;
                            // closing is announced from onDrawerStateChanged instead.
                            sendDrawerChangedBroadcast(true);
                            openDrawer();
                            break;
                        
                        case R.id.DRQ_reset:
                            mFeedbackDialog.dismiss();
                            // The reset dialog is dismissed first; the reply goes to
                            // mResetQuestionnaireListener, and failures go to
                            // mTryAgainErrorListener.
                            RequestHelper.resetQuestionsShowingProgress(
                                    BackSettingsBarActivity.this,
                                    mResetQuestionnaireListener,
                                    mTryAgainErrorListener
                            );
                            break;
                        
                        case R.id.DS_close:
                        case R.id.DRQ_cancel:
                            mFeedbackDialog.dismiss();
                            break;
                    }
                }
            };
    
    @Override
    public void onDrawerStateChanged(int newState)
    {
        // STATE_SETTLING while the drawer still counts as open is treated as the drawer closing,
        // so a false broadcast goes out; opening through the button has already broadcast true.
        if(newState == DrawerLayout.STATE_SETTLING
                && mDrawer.isDrawerOpen(GravityCompat.START))
        {
            sendDrawerChangedBroadcast(false);
        }
    }
    
    /**
     * Sent as a plain broadcast, so any receiver registered for DRAWER_ACTION gets it, not only
     * this activity.
     */
    private void sendDrawerChangedBroadcast(boolean open)
    {
        Intent intent = new Intent();
        intent.setAction("DRAWER_ACTION");
        intent.putExtra("DRAWER_OPENING", open);
        sendBroadcast(intent);
    }
    
    /**
     * Only an OK status on a non-null model acts: the menu shows every question again, other
     * screens are told by broadcast, and a restored dialog that closes through DS_close becomes
     * the feedback dialog. Any other status, or a null model, only dismisses the progress dialog.
     */
    private IResponseSuccessListener<Status<String>, RequestInfo>
            mResetQuestionnaireListener = new IResponseSuccessListener<Status<String>, RequestInfo>()
    {
        @Override
        public void onResponse(RequestInfo requestInfo, Status<String> model)
        {
            dismissProgressDialog();
            if (model != null && model.getStatus() != null)
            {
                switch (model.getStatus())
                {
                    case "OK":
                        mMenuFragment.acceptQuestionsVisibility(Questions.values());
                        Intent intent = new Intent();
                        intent.setAction("ACTION_QUESTIONNAIRE_RESET");
                        // This activity's own receiver also gets this action and resets
                        // mVisibleQuestionsStatusArray, which keeps the array that openDrawer
                        // passes to the menu in step with what was just shown.
                        sendBroadcast(intent);
                        // No dismissFeedbackDialog is needed here, because the reset dialog was
                        // already dismissed when reset was pressed.
                        mFeedbackDialog =
                                new UniversalFeedbackDialog(BackSettingsBarActivity.this)
                                        .setLayoutResource(R.layout.dialog_submitted)
                                        .changeSrc(R.id.DS_image, R.drawable.ic_questionnaire)
                                        .changeText(R.id.DS_title, R.string.restored)
                                        .changeText(R.id.DS_action, R.string.all_questions)
                                        .setOnClickListener(mSettingsOnClickListener, R.id.DS_close);
                        mFeedbackDialog.show();
                        break;
                }
            }
        }
    };
    
    /**
     * Subclasses can widen what it hears by overriding getIntentFilterForBroadcast and handling
     * the extra actions in onReceived.
     */
    protected InternalReceiver mBroadcastReceiver = new InternalReceiver();
    
    /**
     * Intents with no action are dropped, and any action other than ACTION_QUESTIONNAIRE_RESET is
     * ignored here.
     */
    @Override
    public void onReceived(Intent intent)
    {
        if (intent != null && intent.getAction() != null)
        {
            switch (intent.getAction())
            {
                case "ACTION_QUESTIONNAIRE_RESET":
                    mVisibleQuestionsStatusArray = Questions.values();
                    break;
            }
        }
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getQuestionsArrayFromExtras(getIntent());
        // The listener is set before registering, so the receiver has it from its first broadcast.
        mBroadcastReceiver.setReceiveListener(this);
        IntentFilter intentFilterForBroadcast = getIntentFilterForBroadcast();
        registerReceiver(mBroadcastReceiver, intentFilterForBroadcast);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBroadcastReceiver != null)
        {
            unregisterReceiver(mBroadcastReceiver);
        }
    }
    
    /**
     * Subclasses override this to add their actions, calling super to keep the questionnaire reset
     * action.
     */
    @NonNull
    protected IntentFilter getIntentFilterForBroadcast()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_QUESTIONNAIRE_RESET");
        return intentFilter;
    }
    
    @Override
    protected void initBar()
    {
        super.initBar();
        mOpenSettings = findViewById(R.id.OS_open_menu);
        mOpenSettings.setOnClickListener(mSettingsOnClickListener);
    }
    
    @Override
    protected void setBarState()
    {
        super.setBarState();
        addDrawerAndNavigationView();
    }
    
    /**
     * Looks the drawer up itself if setBarState has not run yet, so it can be called early; when
     * locked, the drawer stays closed and cannot be swiped open.
     */
    protected void lockDrawer(boolean lock)
    {
        if (mDrawer == null)
            mDrawer = findViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(lock
                                  ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                                  : DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    
    private void addDrawerAndNavigationView()
    {
        Log.d("DRAWER", this.getClass().getSimpleName());
        mDrawer = findViewById(R.id.drawer_layout);
        mDrawer.addDrawerListener(this);
        
        addMenuToDrawer();
    }
    
    /**
     * Needs mDrawer, so it must be called after setBarState; the returned flag lets back handling
     * such as AbstractTaskActivity.onBackPressed stop once the drawer has been closed.
     */
    protected final boolean closeDrawerIfIsOpen()
    {
        boolean drawerIsOpen = mDrawer.isDrawerOpen(GravityCompat.START);
        if (drawerIsOpen)
        {
            mDrawer.closeDrawer(GravityCompat.START);
        }
        
        return drawerIsOpen;
    }
    
    /**
     * The menu gets the current visible-questions array each time, just before the drawer opens.
     */
    private void openDrawer()
    {
        mMenuFragment.acceptQuestionsVisibility(mVisibleQuestionsStatusArray);
        if (mDrawer != null)
            mDrawer.openDrawer(GravityCompat.START);
    }
    
    /**
     * The fragment gets this activity's intent extras as its arguments. If newInstance throws, the
     * error is only printed and mMenuFragment stays null. A menu the fragment manager restored
     * after a recreation is used as it is.
     */
    private void addMenuToDrawer()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mMenuFragment = (MenuFragment) fragmentManager.findFragmentByTag(MenuFragment.TAG);
        if (mMenuFragment != null)
        {
            return;
        }
        try
        {
            mMenuFragment = MenuFragment.class.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.nav_view, mMenuFragment, MenuFragment.TAG);
            Intent intent = getIntent();
            // Arguments are set before commit, while the fragment is not yet attached.
            mMenuFragment.setArguments(intent.getExtras());
            transaction.commit();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Empty DrawerListener callbacks; only onDrawerStateChanged has work to do.
     */
    @Override
    public void onDrawerSlide(@NonNull View view, float slideOffset)
    {
    
    }
    
    @Override
    public void onDrawerOpened(@NonNull View view)
    {
    
    }
    
    @Override
    public void onDrawerClosed(@NonNull View view)
    {
    
    }
    
    @Override
    public void onClickAboutPrize4Life()
    {
        // The drawer closes first; the CLICKED_ITEM extra carries the menu view id of the chosen
        // entry, and the same pattern follows for the about-this-app entry.
        closeDrawerIfIsOpen();
        Intent intentToAboutPrize4LifeActivity = new Intent(BackSettingsBarActivity.this, AboutPrize4LifeActivity.class);
        intentToAboutPrize4LifeActivity.putExtra("CLICKED_ITEM", R.id.MF_LL_about_prize_4_life);
        startActivityNewTaskWithoutFinish(intentToAboutPrize4LifeActivity);
    }
    
    @Override
    public void onClickAboutThisApp()
    {
        closeDrawerIfIsOpen();
        Intent intentToAboutThisAppActivity = new Intent(BackSettingsBarActivity.this, AboutThisAppActivity.class);
        intentToAboutThisAppActivity.putExtra("CLICKED_ITEM", R.id.MF_LL_about_this_app);
        startActivityNewTaskWithoutFinish(intentToAboutThisAppActivity);
    }
    
    @Override
    public void onClickContact()
    {
        // The chooser lets the user pick a mail app, and the subject is the app name.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@support.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(emailIntent, null));
        closeDrawerIfIsOpen();
    }
    
    @Override
    public void onClickShare()
    {
        Intent shareIntent = new Intent();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
        closeDrawerIfIsOpen();
    }
    
    @Override
    public void onClickLogOut()
    {
        // Removes the saved phone and password entries, then closes screens back to LoginActivity.
        ALSPreferencesManager preferencesManager = ALSPreferencesManager.getInstance(this);
        preferencesManager.removeKey("als_phone");
        preferencesManager.removeKey("als_password");
        
        closeAllUntil(LoginActivity.class);
        closeDrawerIfIsOpen();
    }
    
    @Override
    public void onClickReset()
    {
        // For each question, a linear identity scan of mVisibleQuestionsStatusArray decides
        // whether it is hidden, and each hidden one adds a new line, an asterisk and its name.
        // With values A, B and C and only A visible, the text is a newline, an asterisk and B's
        // name, then the same for C. With every question visible, the text is empty.
        StringBuilder text = new StringBuilder();
        for (Questions currentQuestion : Questions.values())
        {
            boolean isVisible = false;
            for (Questions question : mVisibleQuestionsStatusArray)
            {
                if (question == currentQuestion)
                {
                    isVisible = true;
                    break;
                }
                
            }
            if (!isVisible)
                text.append("\n*").append(currentQuestion.getQuestionName());
        }
        dismissFeedbackDialog();
        // The built list is passed along with will_be_restored, and reset and cancel both route to
        // mSettingsOnClickListener.
        mFeedbackDialog = new UniversalFeedbackDialog(this)
                .setLayoutResource(R.layout.dialog_reset_questionnaire)
                .changeText(R.id.DRQ_content, R.string.will_be_restored, text.toString())
                .setOnClickListener(mSettingsOnClickListener, R.id.DRQ_reset, R.id.DRQ_cancel);
        mFeedbackDialog.show();
    }
}
