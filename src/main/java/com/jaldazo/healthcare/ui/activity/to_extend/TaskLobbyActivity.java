/*
 * Base lobby screen with a title, a finish button and two LobbyPointer panels, left and right.
 * prepare sets the layout and finds the views, then lets the subclass reset and fill them through
 * resetInfos and setInitialState. All clicks go to this activity's onClick. performTask opens a
 * task activity with the chosen info as the "TASK_ID" extra.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.InfoHolder;
import com.jaldazo.healthcare.utils.ALSUtilities;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

public abstract class TaskLobbyActivity extends AbstractTaskActivity implements View.OnClickListener {

    protected TextView mTitle;
    protected Button mFinishTask;
    protected LobbyPointer mLeft, mRight;
    protected ALSPreferencesManager mPrefsManager = ALSPreferencesManager.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare();
    }

    /**
     * init must run before resetInfos and setInitialState, because subclasses use mTitle,
     * mFinishTask and the pointers it creates.
     */
    protected void prepare() {
        setContentView(R.layout.activity_task_lobby);
        init();
        resetInfos();
        setInitialState();
        setListeners();
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.ATL_title);
        mFinishTask = (Button) findViewById(R.id.ATL_next);

        mHelp = findViewById(R.id.LH_help);
        mRight = new LobbyPointer(R.id.ATL_right);
        mLeft = new LobbyPointer(R.id.ATL_left);
    }

    protected abstract void setInitialState();

    protected abstract void resetInfos();

    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mHelp, mFinishTask, mRight.root, mLeft.root);
    }

    protected <T extends InfoHolder> void performTask(int reqCode, T info, Class activity) {
        startTask(reqCode, info, activity);
    }

    /**
     * reqCode is an integer resource id; the request code that is sent is its value from
     * getResources().getInteger.
     */
    private <T extends InfoHolder> void startTask(int reqCode, T info, Class activity) {
        Intent task = new Intent(this, activity);
        task.putExtra("TASK_ID", info);
        startALSActivityForResult(task, getResources().getInteger(reqCode));
    }

    /**
     * Uses the activity's findViewById, so it can be created only after setContentView.
     */
    public class LobbyPointer {
        public final View root;
        protected ImageView hand;
        protected ImageView done;
        protected TextView describer;

        public LobbyPointer(int containerId) {
            root = findViewById(containerId);
            init();
        }

        protected void init() {
            hand = (ImageView) root.findViewById(R.id.LS_hand);
            done = (ImageView) root.findViewById(R.id.LS_done);
            done.setVisibility(View.GONE);
            describer = (TextView) root.findViewById(R.id.LS_describer);
        }

        /**
         * A selected panel also shows its done mark; deselecting hides it with GONE.
         */
        public void setSelected(boolean selected) {
            root.setSelected(selected);
            describer.setSelected(selected);
            done.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * The level selects one state of mainDrawable, so a single image resource can show several
         * hand images.
         */
        public void setLevel(int mainDrawable, int level, int describerResourceId) {
            hand.setImageResource(mainDrawable);
            hand.setImageLevel(level);
            describer.setText(describerResourceId);
        }
    }

    protected abstract void openTutorials();
}
