package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.collagemaker.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The home screen: a list with an entry for each part of the app.
 */
public class MainActivity extends BaseActivity {
    /** Each entry's title and the screen it opens. */
    private static final int[] ENTRY_TITLES = {R.string.setting_title};
    private static final Class<?>[] ENTRY_SCREENS = {SettingActivity.class};

    View mProgressView;
    RecyclerView mRecyclerView;
    View mToTop;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(new EntryAdapter());
        // The to-top button shows once the first entry has scrolled out of sight.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mToTop.setVisibility(layoutManager.findFirstVisibleItemPosition() > 0
                        ? View.VISIBLE : View.GONE);
            }
        });
        mToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    private final class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_entry, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(ENTRY_TITLES[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this,
                            ENTRY_SCREENS[holder.getAdapterPosition()]));
                }
            });
        }

        @Override
        public int getItemCount() {
            return ENTRY_TITLES.length;
        }
    }
}
