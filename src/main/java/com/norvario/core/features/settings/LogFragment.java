/*
 * Shows the text that OCVLog.getLastSessionLog returns for the activity in a single TextView,
 * titled "Last Session Log".
 */
package com.norvario.core.features.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.utility.OCVArgs;

public class LogFragment extends OCVFragment {

    @Override
    public void onViewInflated() {

        TextView textView = findViewById(R.id.log);
        textView.setText(OCVLog.getLastSessionLog(mAct));

    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.log_frag;
        // Here the header is set together with the layout id, not in a constructor.
        header = "Last Session Log";
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Static constructor
     * @param activity the coordinator activity
     * @param args OCVArgs
     */
    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs args) {
        BaseFragment fragment = new LogFragment();
        fragment.setCoordinatorAct(activity);

        Bundle bundle = new Bundle();
        // The arguments are stored under the same "args" key the other fragments use.
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);

        return fragment;
    }
}
