/*
 * List view that fills itself at construction with question-and-answer rows read from two parallel
 * string-array resources. Each constructor chains down to the three-argument one, which calls
 * loadFaqItems. That method pairs the arrays by index into entities and installs an adapter that
 * inflates one row per entry, reusing recycled rows through a holder kept in the view tag.
 */
package com.baidu.diting.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.dxbb.R;

import java.util.ArrayList;
import java.util.List;

public class FAQListView extends ListView {

    public FAQListView(Context context) {
        this(context, null);
    }

    public FAQListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FAQListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Loading runs here, so rows are in place as soon as the view is inflated from layout XML
        // or built in code.
        loadFaqItems(context);
    }

    public void loadFaqItems(Context context) {
        List<FAQEntity> faqEntitys = new ArrayList<FAQEntity>();
        String[] titles = context.getResources().getStringArray(R.array.feedback_faq_title);
        String[] contents = context.getResources().getStringArray(R.array.feedback_faq_content);
        // If the title and content arrays differ in length, no pairs are built and the list stays
        // empty rather than showing mismatched questions and answers.
        if (titles.length == contents.length) {
            for (int i = 0; i < titles.length; i++) {
                FAQEntity entity = new FAQEntity();
                entity.title = titles[i];
                entity.content = contents[i];
                faqEntitys.add(entity);
            }
        }

        // A new adapter replaces any earlier one, so calling this again rebuilds the list instead
        // of appending duplicates.
        this.setAdapter(new FAQListAdapter(faqEntitys));
    }

    private class FAQListAdapter extends BaseAdapter {
        private List<FAQEntity> items;
        private LayoutInflater inflater;

        public FAQListAdapter(List<FAQEntity> items) {
            this.items = items;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler = null;
            // A fresh row looks up its two text views once and stores them as its tag. A recycled
            // row takes the holder back from the tag and skips the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.diting_feedback_faq_item, parent, false);
                hodler = new ViewHodler(convertView);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }

            FAQEntity entity = items.get(position);
            hodler.titleView.setText(entity.title);
            hodler.contentView.setText(entity.content);
            return convertView;
        }

        private class ViewHodler {
            public TextView titleView;
            public TextView contentView;

            public ViewHodler(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.faq_title);
                contentView = (TextView) convertView.findViewById(R.id.faq_content);
            }
        }
    }

    /**
     * Title and content come from the same index of the two resource arrays.
     */
    private class FAQEntity {
        public String title;
        public String content;
    }
}
