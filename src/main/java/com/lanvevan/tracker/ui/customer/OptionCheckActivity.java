/*
 * Shows a list of options and returns the user's choice to the caller as an activity result.
 * iniData reads the extras and sets the layout before iniView binds the adapter, so options is
 * never null when the list is built. In single mode the mark follows the preselected id, and a tap
 * ends the screen. In multi mode each tap flips that entry's checked flag in place, and the
 * title-bar OK collects the checked ids.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.OptionCheckEntry;
import com.lanvevan.tracker.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Pick one or several options. Extras: "optionList" (ArrayList of OptionCheckEntry), "multiChecked",
 * "title", optional "selectedId". Single choice returns RESULT_OK with "checkedId" on the first
 * tap; multiple choice toggles check marks and returns "checkedIds" with the title-bar OK. Back
 * returns RESULT_CANCELED.
 */
public class OptionCheckActivity extends BaseActivity {

    private ArrayList<OptionCheckEntry> options;
    private boolean multiChecked;
    /**
     * 0 or less means no preselection; only single mode uses it for the mark.
     */
    private int selectedId;

    @Override
    @SuppressWarnings("unchecked")
    protected void iniData() {
        super.iniData();
        Intent intent = getIntent();
        options = (ArrayList<OptionCheckEntry>) intent.getSerializableExtra("optionList");
        if (options == null) {
            // A missing extra gives an empty list on screen instead of a null options field.
            options = new ArrayList<>();
        }
        multiChecked = intent.getBooleanExtra("multiChecked", false);
        selectedId = intent.getIntExtra("selectedId", 0);
        setContentView(R.layout.activity_option_check);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getIntent().getStringExtra("title"));
        if (multiChecked) {
            // Only multi mode shows the OK text; its clicks reach onTitleRightTextListener through
            // the layout's onClick.
            TextView tvOk = findViewById(R.id.tabs_right_tv);
            tvOk.setText(R.string.ok);
            tvOk.setVisibility(View.VISIBLE);
        }

        ListView listView = findViewById(R.id.option_check_lv);
        OptionAdapter adapter = new OptionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            OptionCheckEntry option = options.get(position);
            if (multiChecked) {
                // Changes the entry object itself, so the state lives in options and survives row
                // recycling; the notify call redraws the marks.
                option.setChecked(!option.isChecked());
                adapter.notifyDataSetChanged();
            } else {
                Intent data = new Intent();
                data.putExtra("checkedId", option.getId());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Scrolls to the first option with the preselected id; for example, selectedId 7 at index
        // 3 calls setSelection(3). This only positions the list, and isMarked draws the mark.
        for (int i = 0; i < options.size(); i++) {
            if (selectedId > 0 && options.get(i).getId() == selectedId) {
                listView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onTitleRightTextListener(View v) {
        // Collects the checked ids in list order; if none are checked, the result is still
        // RESULT_OK, with an empty list.
        ArrayList<Integer> checkedIds = new ArrayList<>();
        for (OptionCheckEntry option : options) {
            if (option.isChecked()) {
                checkedIds.add(option.getId());
            }
        }
        Intent data = new Intent();
        data.putIntegerArrayListExtra("checkedIds", checkedIds);
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean isMarked(OptionCheckEntry option) {
        // Multi mode shows each entry's own flag; single mode marks the entry whose id equals a
        // positive selectedId.
        return multiChecked ? option.isChecked() : selectedId > 0 && option.getId() == selectedId;
    }

    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because each row maps to exactly one entry in options.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; both the name and the mark are set again,
            // so no earlier row's state carries over.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_option_check, parent, false);
            OptionCheckEntry option = options.get(position);
            ((TextView) row.findViewById(R.id.option_check_name)).setText(option.getName());
            row.findViewById(R.id.option_check_mark).setSelected(isMarked(option));
            return row;
        }
    }
}
