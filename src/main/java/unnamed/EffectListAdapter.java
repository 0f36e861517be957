/*
 * Shows a string array as effect_row rows, whose root view must be a TextView, and tracks one
 * selected position. A tap moves the selection and rebinds the old and new rows so their
 * backgrounds swap. It then tells the click listener the position and, if one is set, tells the
 * level listener the fixed level.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import branonia.cutecatphoto.catphotoframe.R;

/** The effect list: one word per entry; the tapped entry stands out in the second colour. */
public class EffectListAdapter extends RecyclerView.Adapter {

    /** Told the position of the tapped entry. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** Told the level that a tapped effect is applied at. */
    public interface OnLevelListener {
        void onLevel(int level);
    }

    private final String[] entries;
    private final OnItemClickListener clickListener;
    private OnLevelListener levelListener;
    private final int colorId;
    private final int selectedColorId;
    /**
     * The same level is reported on every tap, whichever row is tapped, for the adapter's whole
     * life.
     */
    private final int level;
    /**
     * -1 means nothing is selected. A firstSelected of true starts the selection at row 0.
     */
    private int selected;

    public EffectListAdapter(String[] entries, OnItemClickListener clickListener, int colorId, int selectedColorId, int level, boolean firstSelected) {
        this.entries = entries;
        this.clickListener = clickListener;
        this.colorId = colorId;
        this.selectedColorId = selectedColorId;
        this.level = level;
        this.selected = firstSelected ? 0 : -1;
    }

    public void setLevelListener(OnLevelListener levelListener) {
        this.levelListener = levelListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_row, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(entries[position]);
        // Both ids are resources passed to setBackgroundResource.
        text.setBackgroundResource(position == selected ? selectedColorId : colorId);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = selected;
                // Read at click time, so a row that has moved still reports its current index
                // rather than the one it had when bound.
                selected = holder.getAdapterPosition();
                // On the first tap with nothing selected there is no old row to redraw. For
                // example, with row 2 selected, a tap on row 5 rebinds rows 2 and 5, and row 5
                // takes selectedColorId.
                if (previous >= 0) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(selected);
                clickListener.onItemClick(selected);
                // Optional; it is set after construction through setLevelListener.
                if (levelListener != null) {
                    levelListener.onLevel(level);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }
}
