package app.devicehealth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.billing.SessionManager;
import app.db.TableHelper;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.AddPanelActivity;
import com.app.thinkxgsm.PanelListActivity;

public class AddRemoveFragment extends g implements View.OnClickListener
{

    private View rootView;

    @Override
    public View Z(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState)
    {
        // Kept so p0 can reach the Add button later; p0 depends on Z having run first.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        rootView.findViewById(R.id.btnRemovePanel).setOnClickListener(this);
        rootView.findViewById(R.id.btnAddPanel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
            case R.id.btnRemovePanel:
                intent = new Intent(h(), PanelListActivity.class);
                d1(intent);
                break;

            case R.id.btnAddPanel:
                intent = new Intent(h(), AddPanelActivity.class);
                d1(intent);
                break;
        }
    }

    @Override
    public void p0()
    {
        // The count is read again each time p0 runs, so changes made in the launched screens are
        // seen.
        super.p0();
        TableHelper th = new TableHelper();
        int panelCount = th.countPanels(h());
        // Reaching the limit exactly already disables adding, e.g. 3 stored panels with a limit of
        // 3.
        if (panelCount >= new SessionManager(h()).getPanelLimit())
            rootView.findViewById(R.id.btnAddPanel).setEnabled(false);
    }

}
