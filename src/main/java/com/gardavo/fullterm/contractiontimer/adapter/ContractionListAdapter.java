/*
 * Feeds a swipeable RecyclerView with one card per contraction, reading from the ContractionTimer
 * singleton on every bind and count, so the list keeps no copy of its own. When the reverse-order
 * setting is on, each adapter position is mapped to a timer index before binding. That timer index
 * is stored in the view holder and used by both the tap handler, which opens the edit screen, and
 * the swipe-revealed delete button. Each card shows duration, the value from getSpacingAtPosition,
 * start time and date, and an intensity meter image.
 */
package com.gardavo.fullterm.contractiontimer.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatButton;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.contractiontimer.activity.ContractionEditActivity;
import com.gardavo.fullterm.util.ClickableSwipeLayout;
import com.gardavo.fulltermlib.contractiontimer.Contraction;
import com.gardavo.fulltermlib.contractiontimer.ContractionIntensity;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.util.AppSettings;
import com.gardavo.fulltermlib.util.FormatHelper;

public class ContractionListAdapter extends BaseSwipeAdapter<ContractionListAdapter.ContractionViewHolder> {
    /**
     * Read once when the adapter is constructed; a later change to the setting has no effect on
     * this instance.
     */
    public boolean _reverseContractionOrder = AppSettings.getInstance().showContractionsInReverseOrder();

    /**
     * Forwards single taps to the default listener, which reports them as not consumed.
     */
    public class GestureTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }


    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public class ContractionViewHolder extends BaseSwipeAdapter.BaseSwipeableViewHolder {
        /**
         * The delete and tap handlers read contractionIndex, which onBindViewHolder sets to the
         * timer index rather than the adapter position, so they address the right contraction when
         * the order is reversed.
         */
        protected TextView durationTextView;
        protected TextView frequencyTextView;
        protected TextView startTimeTextView;
        protected TextView startDateTextView;
        protected ImageView intensityImageView;
        protected AppCompatButton deleteButton;
        protected int contractionIndex;

        public ContractionViewHolder(View itemView) {
            super(itemView);

            durationTextView = (TextView) itemView.findViewById(R.id.contraction_card_duration);
            frequencyTextView = (TextView) itemView.findViewById(R.id.contraction_card_frequency);
            startTimeTextView = (TextView) itemView.findViewById(R.id.contraction_card_time);
            startDateTextView = (TextView) itemView.findViewById(R.id.contraction_card_date);
            intensityImageView = (ImageView) itemView.findViewById(R.id.contraction_card_intensity_meter);
            deleteButton = (AppCompatButton) itemView.findViewById(R.id.contraction_card_deleteContractionButton);

            // now setup click listeners
            ClickableSwipeLayout csl = (ClickableSwipeLayout) itemView;
            // The card root must be a ClickableSwipeLayout, because itemView is cast to it; a tap
            // on the card opens the editor for the bound contraction.
            csl.setOnClickItemListener(new ClickableSwipeLayout.OnClickItemListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(view.getContext(), ContractionEditActivity.class);
                    i.putExtra(ContractionEditActivity.KEY_CONTRACTION_INDEX, contractionIndex);
                    view.getContext().startActivity(i);
                }
            });

            // The delete button is tinted with the theme's stop color, and the empty state set
            // applies it in every state.
            TypedValue buttonBackgroundColor = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(R.attr.contractionTimerToggleButtonStopColor, buttonBackgroundColor, true);
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[] {
                            buttonBackgroundColor.data
                    });
            deleteButton.setSupportBackgroundTintList(colorStateList);
            deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The timer is changed first, so getItemCount already returns the smaller
                    // count when the removal is announced; the full refresh then rebinds the
                    // remaining rows so their stored indices and spacing values match the shifted
                    // data.
                    ContractionTimer.getInstance().deleteContraction(contractionIndex);
                    notifyItemRemoved(getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
     * attaches the view itself.
     */
    @Override
    public ContractionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contraction_list_card_view, parent, false);
        ContractionViewHolder vh = new ContractionViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ContractionViewHolder holder, int position) {
        ContractionTimer timer = ContractionTimer.getInstance();
        // Remap before any lookup so the contraction, its spacing and the stored index all refer
        // to the same timer entry.
        if(_reverseContractionOrder) {
            position = timer.getReversePositionIndex(position);
        }
        Contraction contraction = timer.getContractionAtPosition(position);
        // get contraction duration
        int duration = contraction.getDurationSeconds();
        // now set the value in tile
        holder.durationTextView.setText(FormatHelper.GetCounterString(duration));
        // set frequency
        int frequency = timer.getSpacingAtPosition(position);
        // Spacing goes through the same counter formatter as the duration.
        holder.frequencyTextView.setText(FormatHelper.GetCounterString(frequency));
        // setup start time
        String time = FormatHelper.getTimeString(contraction.getStartTime());
        holder.startTimeTextView.setText(time);
        String date = FormatHelper.getDateString(contraction.getStartTime());
        holder.startDateTextView.setText(date);

        // convert intensity to image
        ContractionIntensity contractionIntensity = contraction.getIntensity();
        // Each known intensity has its own meter image; Unknown and any unlisted value fall back
        // to the unknown meter.
        switch (contractionIntensity) {
            case VeryMild:
                holder.intensityImageView.setImageResource(R.drawable.contraction_intensity_meter_verymild);
                break;
            case Mild:
                holder.intensityImageView.setImageResource(R.drawable.contraction_intensity_meter_mild);
                break;
            case Moderate:
                holder.intensityImageView.setImageResource(R.drawable.contraction_intensity_meter_moderate);
                break;
            case Strong:
                holder.intensityImageView.setImageResource(R.drawable.contraction_intensity_meter_strong);
                break;
            case VeryStrong:
                holder.intensityImageView.setImageResource(R.drawable.contraction_intensity_meter_verystrong);
                break;
            case Unknown:
                holder.intensityImageView.setImageResource(R.drawable.contraction_intensity_meter_unknown);
                break;
            default:
                holder.intensityImageView.setImageResource(R.drawable.contraction_intensity_meter_unknown);
                break;
        }

        // Stored after all lookups, so the handlers set up in the holder's constructor use the
        // index of the row now shown.
        holder.contractionIndex = position;
    }

    // Return the size of your dataset
    @Override
    public int getItemCount() {
        // Counted from the timer on every call, with no cached size.
        return ContractionTimer.getInstance().contractionCount();
    }
}
