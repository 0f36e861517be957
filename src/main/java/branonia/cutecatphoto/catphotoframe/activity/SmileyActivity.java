/*
 * Builds one equal-width tab per category at run time, with a three-column sticker grid below. The
 * fields category and stickers hold the shared state. A tab click switches both to the same index
 * and refreshes the grid. A sticker click reads them to answer with the category label and the
 * sticker's position within that category, then finishes.
 */
package branonia.cutecatphoto.catphotoframe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import branonia.cutecatphoto.catphotoframe.R;
import unnamed.EditorDrawables;

/**
 * Shows the sticker categories and the stickers of the chosen one. A tap answers RESULT_OK with
 * CATAGORY_NAME and SELECT_SMILEY_POSITION.
 */
public class SmileyActivity extends AppCompatActivity {
    /**
     * CATEGORIES and STICKERS are parallel arrays: the label at an index goes with the sticker
     * array at the same index, so the two must keep the same length and order.
     */
    static final String[] CATEGORIES = {"1", "2", "3", "4", "6"};
    static final Integer[][] STICKERS = {EditorDrawables.stickers1, EditorDrawables.stickers2, EditorDrawables.stickers3, EditorDrawables.stickers4, EditorDrawables.stickers6};

    /**
     * Starts on the first category until a tab is tapped.
     */
    String category = CATEGORIES[0];
    Integer[] stickers = STICKERS[0];
    RecyclerView stickerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        LinearLayout categories = findViewById(R.id.layout_categories);
        for (int i = 0; i < CATEGORIES.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(CATEGORIES[i]);
            tab.setTextColor(getResources().getColor(R.color.white));
            tab.setTextSize(20);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            // Width 0 with weight 1 splits the row evenly, so each of the five tabs takes a fifth.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The anonymous listener can't capture the loop variable, so it captures this final
            // copy of the tab's index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    category = CATEGORIES[index];
                    stickers = STICKERS[index];
                    // The adapter reads stickers for its count and on every bind, so a notify is
                    // enough to show the new category.
                    stickerList.getAdapter().notifyDataSetChanged();
                }
            });
            categories.addView(tab);
        }
        // Assigned after the tab listeners are made, which works because those listeners only read
        // it on a later click.
        stickerList = findViewById(R.id.recycler_smiley);
        stickerList.setLayoutManager(new GridLayoutManager(this, 3));
        stickerList.setAdapter(new StickerAdapter());
    }

    class StickerAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Each cell fills its column's width and is 200 pixels tall.
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
            image.setPadding(16, 16, 16, 16);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageResource(stickers[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("CATAGORY_NAME", category);
                    // Read at click time, so it is the row's current position. Each sticker array
                    // holds three items, so this is 0 to 2, an index into the chosen category's
                    // array.
                    result.putExtra("SELECT_SMILEY_POSITION", holder.getAdapterPosition());
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows whichever category array is current.
            return stickers.length;
        }
    }
}
