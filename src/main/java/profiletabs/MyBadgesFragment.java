package profiletabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import res.LayoutRes;

/**
 * The "My Badges" tab of the profile screens. No badges come from the server or the local data,
 * so the tab shows that none have been earned.
 */
public class MyBadgesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_my_badges, container, false);
    }
}
