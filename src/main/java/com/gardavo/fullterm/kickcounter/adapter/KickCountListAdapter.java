/*
 * Lists kick timestamps in a swipeable RecyclerView, either for the stored session passed to the
 * constructor or, when none is given, for the active session held by the KickCounter singleton.
 * getItemCount is the only place that assigns _list, so onBindViewHolder relies on RecyclerView
 * having called it first. The count returned there comes from the session's own kick count rather
 * than _list.size(), so the two must agree for every bound position to exist. Each row shows a
 * 1-based index, the kick's date and time, and the seconds elapsed since its session started. A
 * row's delete button removes that kick through KickCounter and then notifies the adapter to
 * redraw.
 */
package com.gardavo.fullterm.kickcounter.adapter;

import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.gardavo.fullterm.R;
import com.gardavo.fulltermlib.kickcounter.KickCountSession;
import com.gardavo.fulltermlib.kickcounter.KickCounter;
import com.gardavo.fulltermlib.util.FormatHelper;

import java.util.List;

import org.joda.time.DateTime;

public class KickCountListAdapter extends BaseSwipeAdapter<KickCountListAdapter.KickEntryViewHolder> {

    public class KickEntryViewHolder extends BaseSwipeableViewHolder {

        /**
         * Assigned in onBindViewHolder so the delete listener knows which kick this recycled
         * holder currently shows.
         */
        protected DateTime kickTime;

        protected TextView indexNumView;
        protected TextView kickTimeView;
        protected TextView kickDateView;
        protected TextView elapsedSessionTimeView;
        protected AppCompatButton deleteButton;

        public KickEntryViewHolder(View itemView) {
            super(itemView);
            indexNumView = (TextView)itemView.findViewById(R.id.kick_list_card_index);
            kickTimeView = (TextView)itemView.findViewById(R.id.kick_list_card_time);
            kickDateView = (TextView)itemView.findViewById(R.id.kick_list_card_date);
            elapsedSessionTimeView = (TextView)itemView.findViewById(R.id.kick_list_card_elapsedTime);
            deleteButton = (AppCompatButton)itemView.findViewById(R.id.kick_card_deleteKickEntryButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null session means this adapter shows the active session, so deletion goes
                    // through the current-session call.
                    if ( _kickSession == null ) {
                        KickCounter.getInstance().deleteCurrentSessionKick(kickTime);
                    } else {
                        KickCounter.getInstance().deleteKickForSession(_kickSession, kickTime);
                    }
                    // notifyDataSetChanged afterwards makes RecyclerView call getItemCount again,
                    // which refetches _list from KickCounter.
                    notifyItemRemoved( getAdapterPosition() );
                    notifyDataSetChanged();
                }
            });
        }
    }

     /**
      * Leaves _kickSession null, which selects active-session mode throughout the adapter.
      */
     public KickCountListAdapter() {}


    private List<DateTime> _list;
    private KickCountSession _kickSession = null;
    public KickCountListAdapter(KickCountSession session) {
        _kickSession = session;
    }


    @Override
    public KickEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.kick_list_card_view, parent, false);
        return new KickEntryViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        // With no session given and none active, this stays 0 and _list keeps its previous value,
        // which may be null; with zero items nothing is bound.
        int kickCount = 0;
        if ( _kickSession != null ){
            _list = KickCounter.getInstance().getKicksForSession(_kickSession);
            kickCount = _kickSession.getKickCount();
        } else if ( KickCounter.getInstance().isSessionActive()){
            _list = KickCounter.getInstance().currentSessionKickList();
            kickCount = KickCounter.getInstance().currentSessionKickCount();
        }
        return kickCount;
    }


    @Override
    public void onBindViewHolder(KickEntryViewHolder holder, int position) {
        DateTime kickTime = _list.get(position);
        holder.kickTime = kickTime;
        // Position 0 is shown as "1", position 4 as "5".
        holder.indexNumView.setText(String.format("%d", position + 1));
        holder.kickDateView.setText(FormatHelper.getDateString(kickTime));
        holder.kickTimeView.setText(FormatHelper.getTimeString(kickTime));
        if ( _kickSession == null ) {
            KickCounter kc = KickCounter.getInstance();
            // With no active session the elapsed-time view is not set in this branch.
            if (kc.isSessionActive()) {
                long elapsedSessionTimeMs = kickTime.getMillis() - kc.currentSessionStartTime().getMillis();
                // The cast applies to the millisecond value before the division, and integer
                // division truncates; 125400 ms gives 125 seconds.
                int elapsedSessionTimeSecs = (int) elapsedSessionTimeMs / 1000;
                holder.elapsedSessionTimeView.setText(FormatHelper.GetCounterString(elapsedSessionTimeSecs));
            }
        } else {
            // For a stored session, elapsed time is measured from that session's recorded start
            // time rather than from the active session's start.
            long elapsedSessionTimeMs = kickTime.getMillis() - _kickSession.getStartTime().getMillis();
            int elapsedSessionTimeSecs = (int) elapsedSessionTimeMs / 1000;
            holder.elapsedSessionTimeView.setText(FormatHelper.GetCounterString(elapsedSessionTimeSecs));
        }
    }
}
