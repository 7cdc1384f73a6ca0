/*
 * Shows a scrollable text screen and a button that opens a website in an external browser, under
 * the title bar supplied by the base activity. Back first gives the base class a chance to close
 * an open drawer before leaving the screen.
 */
package com.jaldazo.healthcare.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.activity.to_extend.LeftGradientBackSettingsBarActivity;

public class AboutPrize4LifeActivity extends LeftGradientBackSettingsBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, otherwise they find no
        // views.
        setContentView(R.layout.activity_about_prize4_life);

        ((TextView) findViewById(R.id.AAP_content)).setMovementMethod(new ScrollingMovementMethod());
        //Activate the link:
        findViewById(R.id.AAP_go_to_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_VIEW with an http URI lets the system choose any installed app that
                    // handles web links.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://org-site.example"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(AboutPrize4LifeActivity.this, "No application can handle this request." + " Please install a web browser", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.about_prize_4_life;
    }

    @Override
    public void onBackPressed() {
        // If closeDrawerIfIsOpen returns true, the press is used up and the activity stays open.
        if (closeDrawerIfIsOpen()) return;
        super.onBackPressed();
    }
}
