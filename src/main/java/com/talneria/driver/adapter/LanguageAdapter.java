/*
 * Binds each LanguageData to an item_language row showing its name, and forwards taps to the
 * listener set through setOnItemClickListener. The list passed in is kept as given, so the row
 * count follows its size.
 */
package com.talneria.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneria.driver.Helper.LanguageData;
import com.talneria.driver.R;

import java.util.ArrayList;

/**
 * The rows of the language dialog; a tap reports the row's position.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<LanguageData> languages;
    private MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public LanguageAdapter(Context context, ArrayList<LanguageData> languages) {
        this.context = context;
        this.languages = languages;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(languages.get(position).getLanguage());
        // The listener is read at tap time, so one set after binding still gets the click, and
        // taps before any is set are dropped.
        holder.itemView.setOnClickListener(v -> {
            if (myClickListener != null) {
                // The position is read at tap time rather than taken from the bound position, so a
                // row that moved reports where it is now; a row being removed reports NO_POSITION,
                // -1.
                myClickListener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_language_name);
        }
    }
}
