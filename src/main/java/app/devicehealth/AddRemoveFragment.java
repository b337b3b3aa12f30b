/*
 * Dashboard fragment with two buttons: one opens the panel list screen and the other opens the
 * add-panel screen. The fragment is itself the click listener for both buttons, attached when its
 * view is built. Each time it resumes, it counts the stored panels through TableHelper and
 * compares that count with the panel limit held by SessionManager, disabling the Add button once
 * the limit is reached.
 */
package app.devicehealth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.utils.SessionManager;
import app.db.TableHelper;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.AddPanelActivity;
import com.app.thinkxgsm.PanelListActivity;

public class AddRemoveFragment extends Fragment implements View.OnClickListener
{

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState)
    {
        // Kept so onResume can reach the Add button later; onResume depends on onCreateView having run first.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        rootView.findViewById(R.id.btnRemovePanel).setOnClickListener(this);
        rootView.findViewById(R.id.btnAddPanel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        // Views are told apart by id, and a click from any other view matches no case and does
        // nothing.
        switch (view.getId())
        {
            case R.id.btnRemovePanel:
                intent = new Intent(getActivity(), PanelListActivity.class);
                startActivity(intent);
                break;

            case R.id.btnAddPanel:
                intent = new Intent(getActivity(), AddPanelActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume()
    {
        // The count is read again each time onResume runs, so changes made in the launched screens are
        // seen.
        super.onResume();
        TableHelper th = new TableHelper();
        int panelCount = th.countPanels(getActivity());
        // With a limit of 5, a count of 5 or more disables Add, while a count of 4 leaves the
        // button as it already is, since this branch only ever disables.
        if (panelCount >= new SessionManager(getActivity()).getPanelLimit())
            rootView.findViewById(R.id.btnAddPanel).setEnabled(false);
    }

}
