/*
 * Gives subclasses a top bar with a back button and a title: initBar looks both views up, and
 * setBarState needs them, so it must run after initBar. setBarState then routes back clicks to
 * onBackPressed and sets the title from getScreenTitleResId.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.healthcare.R;

@SuppressWarnings("WeakerAccess")
public abstract class BackBarActivity extends BaseActivity
{
    protected static final int BACK = 0;
    protected static final int HOME = 1;
    
    private TextView mScreenTitleView;
    protected ImageView mBack;
    
    @Override
    protected void initBar()
    {
        mScreenTitleView = findViewById(R.id.BL_title);
        mBack = findViewById(R.id.BL_back);
    }
    
    @Override
    protected void setBarState()
    {
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        Integer screenTitleId = getScreenTitleResId();
        if (screenTitleId != null)
            mScreenTitleView.setText(screenTitleId);
    }
    
    protected final void changeBarTitleTo(String title)
    {
        mScreenTitleView.setText(title);
    }
    
    /**
     * Returning null leaves the layout's own title text in place; changeBarTitleTo can still set a
     * string later.
     */
    protected abstract Integer getScreenTitleResId();
}
