/*
 * Lists every stored kick session from KickCounter in a swipeable RecyclerView. The list is
 * fetched once in the constructor and fetched again after each delete. Each row shows the
 * session's start time and date, its duration and its kick count. Tapping a row is detected by
 * ClickableSwipeLayout and opens the session editor with that session's id. The row's delete
 * button removes the session before the adapter is notified.
 */
package com.gardavo.fullterm.kickcounter.adapter;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.kickcounter.activity.KickCountSessionEditActivity;
import com.gardavo.fullterm.util.ClickableSwipeLayout;
import com.gardavo.fulltermlib.kickcounter.KickCountSession;
import com.gardavo.fulltermlib.kickcounter.KickCounter;
import com.gardavo.fulltermlib.util.FormatHelper;

import java.util.List;
import java.util.Locale;

public class KickCountSessionListAdapter extends BaseSwipeAdapter<KickCountSessionListAdapter.KickSessionViewHolder> {

    public class KickSessionViewHolder extends BaseSwipeableViewHolder {

        /**
         * Assigned in onBindViewHolder, so both listeners act on whichever session this recycled
         * holder currently displays.
         */
        protected KickCountSession session;
        protected TextView kickSessionStartTime;
        protected TextView kickSessionStartDate;
        protected TextView kickSessionDuration;
        protected TextView kickSessionCount;
        protected AppCompatButton deleteButton;

        public KickSessionViewHolder(View itemView) {
            super(itemView);
            kickSessionStartTime = (TextView)itemView.findViewById(R.id.kick_session_card_startTime);
            kickSessionStartDate = (TextView)itemView.findViewById(R.id.kick_session_card_startDate);
            kickSessionDuration = (TextView)itemView.findViewById(R.id.kick_session_card_elapsedTime);
            kickSessionCount =  (TextView)itemView.findViewById(R.id.kick_session_card_kickCount);
            deleteButton = (AppCompatButton)itemView.findViewById(R.id.kick_card_deleteKickSessionButton);

            // The root view of kick_session_card_view must be a ClickableSwipeLayout, or this cast
            // throws ClassCastException.
            ClickableSwipeLayout csl = (ClickableSwipeLayout) itemView;
            csl.setOnClickItemListener(new ClickableSwipeLayout.OnClickItemListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(view.getContext(),KickCountSessionEditActivity.class);
                    // session is set in onBindViewHolder.
                    i.putExtra(KickCountSessionEditActivity.KEY_KICK_SESSION_ID, session.getId());
                    itemView.getContext().startActivity(i);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is refetched before notifying, so getItemCount already reflects the
                    // removal when RecyclerView asks for it.
                    KickCounter.getInstance().deleteSession(session);
                    _kcSessionList = KickCounter.getInstance().getSessionList();
                    notifyItemRemoved( getAdapterPosition() );
                    notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Takes the session list from KickCounter at construction time; later changes show up only
     * when a delete refetches it.
     */
    public KickCountSessionListAdapter() {
        KickCounter kc = KickCounter.getInstance();
        _kcSessionList = kc.getSessionList();
    }

    private List<KickCountSession> _kcSessionList;


    @Override
    public KickSessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.kick_session_card_view, parent, false);
        return new KickSessionViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        return _kcSessionList.size();
    }


    @Override
    public void onBindViewHolder(KickSessionViewHolder holder, int position) {
        KickCountSession kcs = _kcSessionList.get(position);
        String kcSessionStartTime = FormatHelper.getTimeString(kcs.getStartTime());
        String kcSessionStartDate = FormatHelper.getDateString(kcs.getStartTime());
        String elapsedTime = FormatHelper.GetCounterString( kcs.getElapsedTimeSeconds() );
        // Locale.US keeps the digits ASCII whatever the device locale is; for example, 7 kicks
        // shows "7".
        String kickCount = String.format(Locale.US,"%d", kcs.getKickCount());
        holder.kickSessionStartTime.setText(kcSessionStartTime);
        holder.kickSessionStartDate.setText(kcSessionStartDate);
        holder.kickSessionDuration.setText(elapsedTime);
        holder.kickSessionCount.setText(kickCount);
        holder.session = kcs;
    }
}
