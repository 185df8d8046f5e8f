/*
 * Hosts a SuperRecyclerView listing kick times, either for a session supplied through setSession
 * or for KickCounter's active session. onResume builds a fresh adapter and registers an observer
 * on KickCounter, and onPause unregisters it, so updates arrive only while the fragment is
 * resumed. The observer redraws the list when it receives any of several active-session
 * notifications.
 */
package com.gardavo.fullterm.kickcounter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.kickcounter.adapter.KickCountListAdapter;
import com.gardavo.fulltermlib.kickcounter.KickCountSession;
import com.gardavo.fulltermlib.kickcounter.KickCounter;

import java.util.Observable;
import java.util.Observer;

public class KickCountListFragment extends Fragment {

    /**
     * Read only in onResume, so setSession must be called before the fragment resumes for the
     * stored session to be shown.
     */
    private KickCountSession _session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kick_count_list, container, false);  // Don't attach to root
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        KickCounter.getInstance().removeObserver(KickCounter.ON_ANY_NOTIFICATION, _kickCountSessionObserver);

    }

    @Override
    public void onResume() {
        super.onResume();

        // getView is non-null here because onCreateView has already returned the inflated layout,
        // which must contain kickListRecyclerView.
        SuperRecyclerView recView = (SuperRecyclerView) getView().findViewById(R.id.kickListRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(llm);
        // Starts with the active-session adapter and replaces it only when a stored session has
        // been set.
        KickCountListAdapter adapter = new KickCountListAdapter();
        if ( _session != null ){
            adapter = new KickCountListAdapter(_session);
        }
        adapter.setMode(SwipeItemManagerInterface.Mode.Single);
        recView.setAdapter(adapter);

        // Registered on each resume and paired with the removal in onPause, so the same observer
        // is never added twice in a row.
        KickCounter.getInstance().addObserver(KickCounter.ON_ANY_NOTIFICATION, _kickCountSessionObserver);
    }

    Observer _kickCountSessionObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {

            // The notification data is expected to be a String key; any other type would throw
            // ClassCastException here.
            String notificationInfo = (String)data;

            // Only active-session events trigger a redraw, even when the fragment is showing a
            // stored session.
            if ( notificationInfo.equals(KickCounter.ON_ACTIVE_KICK_SESSION_KICK_COUNTED_NOTIFICATION)
                    || notificationInfo.equals(KickCounter.ON_ACTIVE_KICK_SESSION_MODIFIED_NOTIFICATION)
                    || notificationInfo.equals(KickCounter.ON_ACTIVE_KICK_SESSION_CANCELLED_NOTIFICATION)
                    || notificationInfo.equals(KickCounter.ON_ACTIVE_KICK_SESSION_ENDED_NOTIFICATION)
                    || notificationInfo.equals(KickCounter.ON_ACTIVE_KICK_SESSION_STARTED_NOTIFICATION)) {

                View rootView = KickCountListFragment.this.getView();
                // The view can be null if a notification arrives after the fragment's view has
                // been destroyed.
                if ( rootView != null ) {
                    SuperRecyclerView recView = (SuperRecyclerView) KickCountListFragment.this.getView().findViewById(R.id.kickListRecyclerView);
                    recView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    public void setSession( KickCountSession session ) {
        _session = session;
    }

}
